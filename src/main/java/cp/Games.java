package cp;

import cp.db.DB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The games of one round, in board order: the first game is on board 1.
 */
public class Games {
    private Tournament tournament;
    private Vector<Game> games = new Vector<Game>();

    public Games(Tournament tournament) {
        this.tournament = tournament;
    }

    public Tournament getTournament() {
        return tournament;
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    public int size() {
        return games.size();
    }

    public Game get(int i) {
        return games.get(i);
    }

    public void add(Game game) {
        games.add(game);
    }

    boolean hasAllResults() {
        for (int i = 0 ; i < games.size() ; i++) {
            if (!games.get(i).hasResult()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each game is stored on its board. Nothing is committed here; the caller commits.
     */
    void save(int roundNr) throws SQLException {
        for (int i = 0 ; i < games.size() ; i++) {
            games.get(i).save(roundNr, i + 1);
        }
    }

    /**
     * The tournament's games of the round are read in board order and added.
     */
    void load(int roundNr, Players players) throws SQLException, ChessPairerException {
        Connection conn = DB.getConnection();

        String sql = "SELECT * FROM tournamentgames WHERE tournament=? AND round=? ORDER BY boardnr";

        PreparedStatement s = conn.prepareStatement(sql);
        s.setInt(1, tournament.getIndex());
        s.setInt(2, roundNr);

        try {
            ResultSet rs = s.executeQuery();

            while (rs.next()) {
                Game game = new Game(this);
                game.load(rs, players);
                games.add(game);
            }
        }
        finally {
            s.close();
        }
    }
}
