package cp;

import java.util.Vector;

/**
 * A player and the games that the player has been paired in. The index is the player's key, stored
 * in tournamentgames.
 */
public class Player {
    private int index;
    private String firstName;
    private String lastName;
    private int lotNr;
    private int rating;
    private Vector<Game> games = new Vector<Game>();

    public Player(int index, String firstName, String lastName, int lotNr, int rating) {
        this.index = index;
        this.firstName = firstName;
        this.lastName = lastName;
        this.lotNr = lotNr;
        this.rating = rating;
    }

    public int getIndex() {
        return index;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getLotNr() {
        return lotNr;
    }

    int getRating() {
        return rating;
    }

    void add(Game game) {
        games.add(game);
    }

    void remove(Game game) {
        games.remove(game);
    }

    /**
     * The player's score from the games of rounds up to and including the given round.
     */
    public double getScore(Round round) {
        double ans = 0;

        for (int i = 0 ; i < games.size() ; i++) {
            ans += games.get(i).getScore(this, round.getRoundNr());
        }

        return ans;
    }
}
