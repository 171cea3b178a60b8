package cp;

/**
 * A tournament and its points rules. Its index is the key that its games are stored under.
 */
public class Tournament {
    private int index;
    private String name;
    private Settings settings = new Settings();
    private int pointsPerGame;
    private int maxPointsForWin;
    private boolean compensateWeakPlayerPP;

    public Tournament(int index, String name, int pointsPerGame, int maxPointsForWin,
            boolean compensateWeakPlayerPP) {
        this.index = index;
        this.name = name;
        this.pointsPerGame = pointsPerGame;
        this.maxPointsForWin = maxPointsForWin;
        this.compensateWeakPlayerPP = compensateWeakPlayerPP;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public Settings getSettings() {
        return settings;
    }

    public int getPointsPerGame() {
        return pointsPerGame;
    }

    public int getMaxPointsForWin() {
        return maxPointsForWin;
    }

    /**
     * True if a postponed game against an opponent rated more than 200 higher is paired as a draw.
     */
    public boolean isCompensateWeakPlayerPP() {
        return compensateWeakPlayerPP;
    }

    /**
     * The rating that the tournament uses for the player.
     */
    public int getRating(Player player) {
        return player.getRating();
    }
}
