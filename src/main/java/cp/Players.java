package cp;

import java.util.Vector;

/**
 * A set of players, found by their index.
 */
public class Players {
    private Settings settings;
    private Vector<Player> players = new Vector<Player>();

    public Players(Settings settings) {
        this.settings = settings;
    }

    public void add(Player player) {
        players.add(player);
    }

    /**
     * The player with the given index, or null if there is none.
     */
    public Player findPlayer(int index) {
        for (int i = 0 ; i < players.size() ; i++) {
            if (players.get(i).getIndex() == index) {
                return players.get(i);
            }
        }

        return null;
    }
}
