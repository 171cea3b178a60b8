/*
 * Tests for Round against the database from DB. A round is saved, loaded back into given players,
 * saved again, deleted, appended to and updated. What is committed is counted through a second
 * connection. Each test builds its round under its own tournament index, so rows from different
 * tests in the shared database do not mix. One test swaps the shared connection for a recording
 * proxy to check that saving closes every statement. The rest check round queries and the
 * LiveChess export.
 */
package cp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cp.Result.ResultType;
import cp.db.DB;

class RoundTest {
    private final Player anna = new Player(1, "Anna", "Berg", 1, 1850);
    private final Player bo = new Player(2, "Bo", "Ek", 2, 1720);
    private final Player cecilia = new Player(3, "Cecilia", "Lund", 3, 1600);
    private final Player david = new Player(4, "David", "Holm", 4, 1540);
    private final Player erik = new Player(5, "Erik", "Ros", 5, 1400);

    /** A round of three games, the last one Erik's with no opponent. */
    private Round round(int tournamentIndex) throws ChessPairerException {
        // One point a game and one for a win, so a win counts 1 and a draw counts 0.5.
        Round round = new Round(new Tournament(tournamentIndex, "Cupen", 1, 1, false));
        round.setRoundNr(1);
        round.getGames().add(new Game(round.getGames(), anna, bo));
        round.getGames().add(new Game(round.getGames(), cecilia, david));
        round.getGames().add(new Game(round.getGames(), erik, null));
        return round;
    }

    private Players players(Player... list) {
        Players players = new Players(new Settings());
        for (Player player : list) {
            players.add(player);
        }
        return players;
    }

    /**
     * A new Round for the same tournament and round number, so everything it holds comes from the
     * database.
     */
    private Round load(Round round, Players players) throws Exception {
        Round loaded = new Round(round.getTournament());
        loaded.load(round.getRoundNr(), players);
        return loaded;
    }

    /** The tournament's rows, as a second connection sees them: only what is committed. */
    private int committedRows(int tournamentIndex) throws Exception {
        // Needs the property cp.db.url to be set, since the default URL in DB is not applied here.
        // This connection sees only committed rows, because DB's connection has auto-commit off.
        try (Connection other = DriverManager.getConnection(System.getProperty("cp.db.url"))) {
            ResultSet rs = other.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM tournamentgames WHERE tournament = " + tournamentIndex);
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void aSavedRoundLoadsBack() throws Exception {
        Round round = round(10);
        // Game 1 is set by type and game 2 by score. Black's 1 point makes game 2 a black win,
        // shown as 0-1.
        round.getGames().get(0).getResult().setResultType(ResultType.DRAW);
        round.getGames().get(1).getResult().addBlackScore(1);
        round.save();

        // Anna's lot number has changed since, but the saved one comes back
        Player annaNow = new Player(1, "Anna", "Berg", 7, 1850);
        // Players are found by index, so the new anna object is the one placed in the loaded game.
        Round loaded = load(round, players(annaNow, bo, cecilia, david, erik));
        assertEquals(3, loaded.getGames().size());
        Game first = loaded.getGames().get(0);
        assertSame(annaNow, first.getWhitePlayer());
        assertEquals("\u00bd-\u00bd", first.getResult().toString());
        // The round keeps the lot number saved with the game, 1, not the player's current 7.
        assertEquals(1, loaded.getLotNr(annaNow));
        assertEquals("0-1", loaded.getGames().get(1).getResult().toString());
        Game bye = loaded.getGames().get(2);
        assertEquals(3, bye.getBoardNr());
        assertNull(bye.getBlackPlayer());
        assertEquals(ResultType.WHITE_WIN, bye.getResult().getResultType());
        // Anna drew for 0.5, and David won as black for the one point of a win.
        assertEquals(0.5, annaNow.getScore(loaded));
        assertEquals(1, david.getScore(loaded));
    }

    @Test
    void savingAgainReplacesTheRoundsRows() throws Exception {
        Round round = round(11);
        round.save();
        Games games = new Games(round.getTournament());
        games.add(new Game(games, david, anna));
        // The round's games are swapped for a single game before the second save.
        round.setGames(games);
        round.save();
        // One committed row after the second save shows that it replaced the first save's three
        // rows instead of adding to them.
        assertEquals(1, committedRows(11));

        Round loaded = load(round, players(anna, david));
        assertEquals(1, loaded.getGames().size());
        assertSame(david, loaded.getGames().get(0).getWhitePlayer());
    }

    @Test
    void savingARoundClosesItsStatements() throws Exception {
        // Every statement made on the shared connection during the save is recorded
        Field field = DB.class.getDeclaredField("conn");
        field.setAccessible(true);
        // Opening the real connection first makes sure it exists, so the proxy can forward to it
        // and the finally block can put it back.
        Connection real = DB.getConnection();
        List<Statement> statements = new ArrayList<>();
        field.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
                (proxy, method, args) -> {
                    // Each call is passed on to the real connection, and any Statement it returns,
                    // prepared ones included, is recorded.
                    Object result = method.invoke(real, args);
                    if (result instanceof Statement) {
                        statements.add((Statement) result);
                    }
                    return result;
                }));
        try {
            round(17).save();
        }
        finally {
            // The real connection is put back even if the save throws; otherwise later tests would
            // run through the proxy.
            field.set(null, real);
        }
        // A three-game round is expected to make four statements, and each must be closed once
        // save returns.
        assertEquals(4, statements.size());
        for (Statement statement : statements) {
            assertTrue(statement.isClosed());
        }
    }

    @Test
    void aDeletedRoundIsGone() throws Exception {
        Round round = round(12);
        round.save();
        round.delete();
        // Delete must commit the removal, empty the round in memory and leave nothing to load.
        assertEquals(0, committedRows(12));
        assertTrue(round.isEmpty());
        assertTrue(load(round, players(anna)).isEmpty());
    }

    @Test
    void anAppendedGameIsCommittedOnTheNextBoard() throws Exception {
        Round round = round(13);
        round.save();
        round.append(new Game(round.getGames(), david, erik));
        // Appending to a saved round of three games places the new game on board 4 and commits it
        // without another save.
        assertEquals(4, round.getGames().get(3).getBoardNr());
        assertEquals(4, committedRows(13));
        assertSame(david, load(round, players(david, erik)).getGames().get(3).getWhitePlayer());
    }

    @Test
    void anUpdatedGameKeepsItsNewResult() throws Exception {
        Round round = round(14);
        round.save();
        Players players = players(anna, bo, cecilia, david, erik);
        Game game = load(round, players).getGames().get(1);
        game.getResult().setResultType(ResultType.WHITE_WIN_WO);
        // The loaded copy is changed and updated, and a fresh load shows the walkover text.
        game.update();
        assertEquals("1-0 wo", load(round, players).getGames().get(1).getResult().toString());
    }

    @Test
    void roundQueries() throws Exception {
        Round round = round(15);
        assertEquals("Rond 1", round.toString());
        assertFalse(round.isEmpty());
        // The first two games have no result yet, while the bye was created with one.
        assertFalse(round.hasAllResults());
        round.getGames().get(0).getResult().setResultType(ResultType.CANCELLED);
        round.getGames().get(1).getResult().setResultType(ResultType.DRAW);
        // A cancelled game counts as having a result.
        assertTrue(round.hasAllResults());

        // Players are matched by index: index 3 gives Cecilia's lot number 3, not the 9 of the
        // object passed in.
        assertEquals(3, round.getLotNr(new Player(3, "C", "L", 9, 0)));
        ChessPairerException e = assertThrows(ChessPairerException.class,
                () -> round.getLotNr(new Player(6, "F", "G", 6, 0)));
        assertEquals("Spelare ej funnen i rond", e.getMessage());

        Players paired = round.getPairedPlayers();
        assertSame(erik, paired.findPlayer(5));
        // The bye's player is among the paired players, while index 6 plays no game in the round.
        assertNull(paired.findPlayer(6));
    }

    @Test
    void exportForLiveChessWritesTheGamesToBePlayed(@TempDir Path dir) throws Exception {
        Round round = round(16);
        round.getGames().get(1).getResult().setResultType(ResultType.POSTPONED);
        Path file = dir.resolve("rond.pgn");
        try (FileWriter writer = new FileWriter(file.toFile())) {
            round.exportToLiveChess(writer);
        }
        // Only the first game is written, and neither the postponed second game nor the bye
        // appears. The tags run on one line, with names as last name then first name and ratings
        // as Elo. The line ends with the PGN unknown-result sign and a CRLF.
        assertEquals("[Event \"Cupen\"][Round \"1\"][White \"Berg, Anna\"][Black \"Ek, Bo\"]"
                + "[Board \"1\"][WhiteElo \"1850\"][BlackElo \"1720\"]*\r\n", Files.readString(file));
    }
}
