/*
 * Tests for Club. A club's score and Chess4 score for one round are checked against games whose
 * results are set by type. Clubs are checked to sort by name. A club is saved, updated and read
 * back on the same connection from DB.
 */
package cp;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import cp.Result.ResultType;
import cp.db.DB;

class ClubTest {
    private static Club club(String name, int chess4members) {
        Club club = new Club();
        club.setName(name);
        club.setChess4Members(chess4members);
        return club;
    }

    @Test
    void aClubsScoreAndChess4ScoreForARound() throws ChessPairerException {
        Tournament tournament = new Tournament(1, "T", 1, 1, false);
        Round round = new Round(tournament, 1, new Games(tournament));
        Player[] players = new Player[6];
        for (int i = 0 ; i < players.length ; i++) {
            players[i] = new Player(i + 1, "F", "E", i + 1, 1500);
        }
        // Whites are players 1 to 3 and blacks are players 4 to 6. The small club therefore gets 1
        // + 0.5 + 1 = 2.5, and the large club gets 0 + 0.5 + 0 = 0.5.
        ResultType[] results = { ResultType.WHITE_WIN, ResultType.DRAW, ResultType.WHITE_WIN_WO };
        for (int i = 0 ; i < 3 ; i++) {
            Game game = new Game(round.getGames(), players[i], players[i + 3]);
            game.getResult().setResultType(results[i]);
            // Player.getScore sums only the games in the player's own list, so each game is handed
            // to its players before any score is read.
            game.addToPlayers();
        }
        Club small = club("Liten", 6);
        Club large = club("Stor", 20);
        for (int i = 0 ; i < 3 ; i++) {
            small.add(players[i]);
            large.add(players[i + 3]);
        }
        assertEquals(2.5, small.getScore(round));
        // Fewer than 10 members count as 10: 40 / 10 * 2.5
        assertEquals(10, small.getChess4Score(round));
        assertEquals(0.5, large.getScore(round));
        // With 20 members the divisor is the member count itself: 40 / 20 * 0.5 = 1.
        assertEquals(1, large.getChess4Score(round));
    }

    @Test
    void clubsSortByName() {
        List<Club> clubs = Arrays.asList(club("SK Syd", 1), club("Norrby SK", 1), club("SK Norr", 1));
        Collections.sort(clubs);
        // The list prints through each club's toString, which gives its name. The expected order
        // matches plain string order of the names.
        assertEquals("[Norrby SK, SK Norr, SK Syd]", clubs.toString());
    }

    @Test
    void aClubIsSavedUpdatedAndLoaded() throws SQLException {
        Club club = club("Schackklubben", 12);
        club.save();
        assertTrue(club.getIndex() > 0);
        club.setName("Schackklubben Springaren");
        club.setChess4Members(14);
        club.update();

        // The row is read straight from the clubs table, so Club.load is checked apart from save.
        PreparedStatement s = DB.getConnection().prepareStatement("SELECT * FROM clubs WHERE index=?");
        s.setInt(1, club.getIndex());
        ResultSet rs = s.executeQuery();
        assertTrue(rs.next());
        Club loaded = new Club();
        loaded.load(rs);
        s.close();
        assertEquals(club.getIndex(), loaded.getIndex());
        assertEquals("Schackklubben Springaren", loaded.toString());
        assertEquals(14, loaded.getChess4Members());
    }

    @Test
    void updatingAClubWithNoRowThrows() {
        // A club that was never saved has no row, so update must fail rather than change nothing.
        // The message text is checked exactly.
        SQLException e = assertThrows(SQLException.class, () -> club("Ny", 5).update());
        assertEquals("0 rader \u00e4ndrades, f\u00f6rv\u00e4ntade 1 rad", e.getMessage());
    }
}
