/*
 * Tests for Game in a tournament of two points a game and two for a win. They cover who a game
 * pairs and against whom, and walkover wins. They also cover the two scores a game gives: the
 * counted score and the pairing score, by round and with the optional compensation for a much
 * weaker player's postponed game. Each helper game gets its own Games and Tournament.
 */
package cp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import cp.Result.ResultType;

class GameTest {
    /**
     * JUnit makes a new test instance for each test method by default, so these players' game
     * lists start empty in every test.
     */
    private final Player anna = new Player(1, "Anna", "Berg", 2, 1300);
    private final Player bo = new Player(2, "Bo", "Ek", 1, 1600);
    private final Player cecilia = new Player(3, "Cecilia", "Lund", 3, 1450);

    private Game game(boolean compensate, Player white, Player black) throws ChessPairerException {
        return new Game(new Games(new Tournament(1, "T", 2, 2, compensate)), white, black);
    }

    @Test
    void pairingQueries() throws ChessPairerException {
        Game game = game(false, anna, bo);
        assertTrue(game.hasMet(bo, anna));
        assertFalse(game.hasMet(anna, cecilia));
        assertTrue(game.plays(bo));
        assertFalse(game.plays(cecilia));
        assertSame(anna, game.getOpponent(bo));
        assertNull(game.getOpponent(cecilia));
        // Bo has the lower lot number
        assertSame(bo, game.getHighestPlayer());
        // With no white player, black is the only player and so the highest, whatever the lot
        // numbers.
        assertSame(anna, game(false, null, anna).getHighestPlayer());

        game.getResult().setResultType(ResultType.BLACK_WIN_WO);
        // BLACK_WIN_WO is a walkover win for black only, so the same query for white is false.
        assertTrue(game.wonOnWO(bo));
        assertFalse(game.wonOnWO(anna));
    }

    @Test
    void aPostponedGameCountsZeroButIsPairedAsWon() throws ChessPairerException {
        Game game = game(false, anna, cecilia);
        game.getResult().setResultType(ResultType.POSTPONED);
        // A postponed game adds nothing to the score yet, but pairing treats it as a full win of 2
        // points for either player. A player who is not in the game gets 0.
        assertEquals(0, game.getScore(anna, 1));
        assertEquals(2, game.getPairingScore(anna, 1));
        assertEquals(2, game.getPairingScore(cecilia, 1));
        assertEquals(0, game.getPairingScore(bo, 1));
    }

    @Test
    void aWeakPlayersPostponedGameIsPairedAsADrawWhenCompensated() throws ChessPairerException {
        // Bo is rated 300 above Anna, and 150 above Cecilia
        Game game = game(true, anna, bo);
        game.getResult().setResultType(ResultType.POSTPONED);
        // 300 is more than 200, so the weaker player is paired as for a draw, 1 of the 2 points,
        // while the stronger player keeps 2.
        assertEquals(1, game.getPairingScore(anna, 1));
        assertEquals(2, game.getPairingScore(bo, 1));

        Game close = game(true, cecilia, bo);
        close.getResult().setResultType(ResultType.POSTPONED);
        // 150 is not more than 200, so no compensation applies and Cecilia keeps the full 2.
        assertEquals(2, close.getPairingScore(cecilia, 1));
    }

    @Test
    void gamesOfLaterRoundsArePairedAsZero() throws ChessPairerException {
        Game game = game(false, anna, bo);
        game.getResult().setResultType(ResultType.WHITE_WIN);
        game.setRoundNr(2);
        // The game belongs to round 2, so pairing through round 1 does not count it.
        assertEquals(0, game.getPairingScore(anna, 1));
        assertEquals(2, game.getPairingScore(anna, 2));
    }

    @Test
    void aPlayersScoreThroughARound() throws ChessPairerException {
        Tournament tournament = new Tournament(1, "T", 2, 2, false);
        Round round1 = new Round(tournament, 1, new Games(tournament));
        Round round2 = new Round(tournament, 2, new Games(tournament));
        for (Round round : new Round[] { round1, round2 }) {
            Game game = new Game(round.getGames(), anna, bo);
            game.setRoundNr(round.getRoundNr());
            game.getResult().setResultType(ResultType.DRAW);
            game.addToPlayers();
        }
        // Each draw gives 1 of the game's 2 points. Round 1 counts one game and round 2 counts
        // both.
        assertEquals(1, anna.getScore(round1));
        assertEquals(2, anna.getScore(round2));
        assertEquals(0, cecilia.getScore(round2));
    }
}
