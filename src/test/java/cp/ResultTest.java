/*
 * Tests for Result, reached through new games in a shared tournament of three points a game and
 * two for a win. A result set by type gives each side its points, and a game with one player
 * starts as that player's win. A type the game can't have throws, and so does a score beyond the
 * points rules. A result built by adding scores takes its type from them. Each type has its own
 * text and its own played, to-be-played and finished flags.
 */
package cp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import cp.Result.ResultType;

class ResultTest {
    // Three points a game and two for a win tell the two rules apart
    private final Games games = new Games(new Tournament(1, "T", 3, 2, false));
    private final Player white = new Player(1, "Vit", "Spelare", 1, 1500);
    private final Player black = new Player(2, "Svart", "Spelare", 2, 1500);

    private Result result(Player white, Player black) throws ChessPairerException {
        return new Game(games, white, black).getResult();
    }

    @Test
    void resultByTypeFollowsThePointsRules() throws ChessPairerException {
        Result result = result(white, black);
        assertEquals(ResultType.NO_RESULT, result.getResultType());

        result.setResultType(ResultType.DRAW);
        // A draw splits the game's 3 points, 1.5 to each side.
        assertEquals(1.5, result.getWhitePairingScore());
        assertEquals(1.5, result.getBlackPairingScore());

        result.setResultType(ResultType.BLACK_WIN_WO);
        assertEquals(0, result.getWhiteScore());
        // A walkover win gives the 2 points of a win, not the 3 points of the game.
        assertEquals(2, result.getBlackScore());

        // A result can also be built with its type from the start, here for the same game.
        Result byType = new Result(result.getGame(), ResultType.WHITE_WIN);
        assertEquals(2, byType.getWhiteScore());
        assertEquals(0, byType.getBlackScore());
    }

    @Test
    void aGameWithOnePlayerIsThatPlayersWin() throws ChessPairerException {
        assertEquals(ResultType.BLACK_WIN, result(null, black).getResultType());
        assertEquals(2, result(white, null).getWhiteScore());
        // With neither player there is no one to win, so no result is set.
        assertEquals(ResultType.NO_RESULT, result(null, null).getResultType());
    }

    @Test
    void aTypeTheGameCannotHaveThrows() throws ChessPairerException {
        Result noWhite = result(null, black);
        ChessPairerException e = assertThrows(ChessPairerException.class,
                () -> noWhite.setResultType(ResultType.WHITE_WIN));
        assertEquals("Ej till\u00e5tet matchresultat", e.getMessage());
        // The game has no white player, so neither a white win nor a draw is allowed.
        assertThrows(ChessPairerException.class, () -> noWhite.setResultType(ResultType.DRAW));
    }

    @Test
    void resultByScoreSetsTheType() throws ChessPairerException {
        Result result = result(white, black);
        result.addWhiteScore(1.5);
        // 1.5 against 0 is already a white win before black's score is added.
        assertEquals(ResultType.WHITE_WIN, result.getResultType());
        result.addBlackScore(1.5);
        // Equal scores of 1.5 make a draw that gives out all 3 points, and the game counts as
        // finished.
        assertEquals(ResultType.DRAW, result.getResultType());
        assertTrue(result.isFinished());

        Result blackWin = result(white, black);
        blackWin.addBlackScore(1);
        // 1 against 0 is a black win, even though it is less than the 2 points a win gives.
        assertEquals(ResultType.BLACK_WIN, blackWin.getResultType());
    }

    @Test
    void moreThanTheGamesPointsThrows() throws ChessPairerException {
        Result result = result(white, black);
        result.addWhiteScore(2);
        // 2 + 1.5 = 3.5 is more than the game's 3 points, so the addition is refused and black
        // keeps 0.
        assertThrows(ChessPairerException.class, () -> result.addBlackScore(1.5));
        assertEquals(0, result.getBlackScore());
        // One addition may not be more than a win
        assertThrows(ChessPairerException.class, () -> result(white, black).addBlackScore(2.5));
    }

    @Test
    void resultAsText() throws ChessPairerException {
        // A one-point tournament, unlike the shared three-point one, so the texts below show 1-0
        // and halves.
        Games games = new Games(new Tournament(2, "T", 1, 1, false));
        Result result = new Game(games, white, black).getResult();
        // A new game with both players has no result: its text is empty, it is still to be played
        // and it is not finished.
        assertEquals("", result.toString());
        assertTrue(result.isToBePlayed());
        assertFalse(result.isFinished());

        result.setResultType(ResultType.WHITE_WIN);
        assertEquals("1-0", result.toString());
        assertTrue(result.isPlayed());
        assertTrue(result.isFinished());

        result.setResultType(ResultType.DRAW);
        assertEquals("\u00bd-\u00bd", result.toString());

        result.setResultType(ResultType.BLACK_WIN_WO);
        assertEquals("0-1 wo", result.toString());
        // A walkover is neither played nor still to be played.
        assertFalse(result.isPlayed());
        assertFalse(result.isToBePlayed());

        result.setResultType(ResultType.POSTPONED);
        assertEquals("uppskj", result.toString());
        // A postponed game counts as still to be played.
        assertTrue(result.isToBePlayed());

        result.setResultType(ResultType.CANCELLED);
        assertEquals("inst\u00e4lld", result.toString());

        // Scores print a .5 part as the ½ sign and whole numbers with no decimals: 2.5 gives 2½
        // and 3 gives 3.
        assertEquals("\u00bd", Result.toString(0.5));
        assertEquals("2\u00bd", Result.toString(2.5));
        assertEquals("3", Result.toString(3));
    }
}
