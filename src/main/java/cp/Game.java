/*
 * Models one board of a round: the white and black players, each player's lot number, and a
 * Result, any of which may be missing (a bye). The pairing code uses it through hasMet,
 * getOpponent, getHighestPlayer and the round-limited score methods. Persistence goes through the
 * tournamentgames table. save inserts the row and records round and board, load rebuilds the game
 * from a row and registers it with its players, and update rewrites the row found by tournament,
 * round and board. exportToLiveChess writes unplayed pairings as one tag line each.
 */
package cp;

import cp.db.DB;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Game {
    private Player white;
    private Player black;
    private Result result;
    /**
     * Gives access to the owning tournament for ratings, the compensation setting, the index and
     * the name.
     */
    private Games games;
    private int roundNr;
    private int boardNr;
    /**
     * A missing player gets Integer.MAX_VALUE, which sorts after every real lot number.
     */
    private int whiteLotNr;
    private int blackLotNr;

    /**
     * Used before the players are known, so the lot numbers stay 0 until load or a setter fills
     * them.
     */
    public Game(Games games) throws ChessPairerException {
        this.games = games;
        result = new Result(this, Result.ResultType.NO_RESULT);
    }

    public Game(Games games, Player white, Player black) throws ChessPairerException {
        this.games = games;
        this.white = white;
        this.black = black;
        
        if (white != null)
            this.whiteLotNr = white.getLotNr();
        else
            this.whiteLotNr = Integer.MAX_VALUE;
        
        if (black != null)
            this.blackLotNr = black.getLotNr();
        else
            this.blackLotNr = Integer.MAX_VALUE;
        
        // A game with only one player becomes a win for the player present, which is how a bye is
        // scored.
        setResult();
    }

    public void setWhitePlayer(Player white) throws ChessPairerException {
        this.white = white;
        
        if (white != null)
            this.whiteLotNr = white.getLotNr();
        else
            this.whiteLotNr = Integer.MAX_VALUE;

        setResult();
    }

    public void setBlackPlayer(Player black) throws ChessPairerException {
        this.black = black;
        
        if (black != null)
            this.blackLotNr = black.getLotNr();
        else
            this.blackLotNr = Integer.MAX_VALUE;

        setResult();
    }

    /**
     * Recomputed on every player change; with both players present, any existing result is
     * replaced by NO_RESULT.
     */
    private void setResult() throws ChessPairerException {
        if (white == null && black != null) {
            result = new Result(this, Result.ResultType.BLACK_WIN);
        }
        else if (black == null && white != null) {
            result = new Result(this, Result.ResultType.WHITE_WIN);
        }
        else {
            result = new Result(this, Result.ResultType.NO_RESULT);
        }
    }

    /**
     * Compares by identity and in both colour orders, so hasMet(a, b) equals hasMet(b, a).
     */
    public boolean hasMet(Player a, Player b) {
        return a == white && b == black || a == black && b == white;
    }

    public boolean plays(Player a) {
        return a == white || a == black;
    }

    /**
     * A lower lot number means a higher-ranked player: white lot 3 against black lot 7 returns
     * white. With one player missing, the one present is returned.
     */
    public Player getHighestPlayer() {
        if (white == null)
            return black;
        else if (black == null)
            return white;
        
        if (whiteLotNr < blackLotNr)
            return white;
        else
            return black;
    }

    public Player getBlackPlayer() {
        return black;
    }

    public Player getWhitePlayer() {
        return white;
    }

    public Player getOpponent(Player player) {
        if (player == white)
            return black;
        else if (player == black)
            return white;
        else
            return null;
    }

    /**
     * Registers this game in each present player's list of games; removeFromPlayers undoes this,
     * and byes affect only the one side.
     */
    void addToPlayers() {
        if (white != null) {
            white.add(this);
        }
        if (black != null) {
            black.add(this);
        }
    }

    void removeFromPlayers() {
        if (white != null) {
            white.remove(this);
        }
        if (black != null) {
            black.remove(this);
        }
    }

    void setResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Counts only games from round roundNr or earlier; later games, and players not in this game,
     * score 0.
     */
    public double getPairingScore(Player player, int roundNr) {
        if (this.roundNr <= roundNr) {
            Tournament tournament = games.getTournament();
            
            // A postponed game against an opponent rated more than 200 higher counts as a draw
            boolean compensate =
                tournament.isCompensateWeakPlayerPP() &&
                result.getResultType() == Result.ResultType.POSTPONED;
            
            // With compensation on, a weaker player's postponed game counts as a draw. At ratings
            // 1500 against 1750 the gap is 250, so the draw score is used; against 1700 the gap is
            // exactly 200 and the normal pairing score applies.
            if (player == white) {
                if (compensate && black != null)
                    if (tournament.getRating(black) - tournament.getRating(player) > 200)
                        return result.getScore(Result.ResultType.DRAW);
                
                return result.getWhitePairingScore();
            }
            else if (player == black) {
                if (compensate && white != null)
                    if (tournament.getRating(white) - tournament.getRating(player) > 200)
                        return result.getScore(Result.ResultType.DRAW);
                
                return result.getBlackPairingScore();
            }
        }
        
        return 0;
    }

    /**
     * Works like getPairingScore, but reads the actual white and black scores and never applies
     * the postponement compensation.
     */
    public double getScore(Player player, int roundNr) {
        if (this.roundNr <= roundNr) {
            if (player == white) {
                return result.getWhiteScore();
            }
            else if (player == black) {
                return result.getBlackScore();
            }
        }
        
        return 0.0;
    }

    boolean hasResult() {
        return result.getResultType() != Result.ResultType.NO_RESULT;
    }

    /**
     * The whitescore and blackscore columns receive the pairing scores, which load later passes
     * back into Result as the two scores.
     */
    void save(int roundNr, int boardNr) throws SQLException {
        Connection conn = DB.getConnection();
        
        String sql = "INSERT INTO tournamentgames " +
            "(tournament, round, boardnr, whiteplayer, blackplayer, resulttype, whitescore, " +
            "blackscore, whiteplayerlotnr, blackplayerlotnr) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?)";
        
        PreparedStatement s = conn.prepareStatement(sql);
        s.setInt(1, games.getTournament().getIndex());
        s.setInt(2, roundNr);
        s.setInt(3, boardNr);
        
        // A bye stores NULL for both the player id and the lot number of the missing side.
        if (white != null) {
            s.setInt(4, white.getIndex());
            s.setInt(9, white.getLotNr());
        }
        else {
            s.setNull(4, java.sql.Types.INTEGER);
            s.setNull(9, java.sql.Types.INTEGER);
        }
        
        if (black != null) {
            s.setInt(5, black.getIndex());
            s.setInt(10, black.getLotNr());
        }
        else {
            s.setNull(5, java.sql.Types.INTEGER);
            s.setNull(10, java.sql.Types.INTEGER);
        }
        
        // Stores the enum ordinal, which load maps back with values()[...]. Reordering ResultType
        // would therefore change the meaning of stored rows.
        s.setInt(6, result.getResultType().ordinal());
        s.setDouble(7, result.getWhitePairingScore());
        s.setDouble(8, result.getBlackPairingScore());
        
        try {
            int rows = s.executeUpdate();
            
            if (rows != 1)
                throw new SQLException(rows + " rader ändrades, förväntade 1 rad");
        }
        finally {
            s.close();
        }
        
        // Round and board are recorded only after the insert succeeds; update relies on them as
        // the row key.
        this.roundNr = roundNr;
        this.boardNr = boardNr;
    }

    void load(ResultSet rs, Players players) throws SQLException {
        white = players.findPlayer(rs.getInt("whiteplayer"));
        
        // A player that findPlayer does not resolve is left null, is not linked to the game, and
        // keeps its earlier lot number.
        if (white != null) {
            white.add(this);
            this.whiteLotNr = rs.getInt("whiteplayerlotnr");
        }

        black = players.findPlayer(rs.getInt("blackplayer"));
        
        if (black != null) {
            black.add(this);
            this.blackLotNr = rs.getInt("blackplayerlotnr");
        }
        
        result = new Result(this,
                rs.getDouble("whitescore"),
                rs.getDouble("blackscore"),
                Result.ResultType.values()[rs.getInt("resulttype")]);
        
        roundNr = rs.getInt("round");
        boardNr = rs.getInt("boardnr");
    }

    /**
     * Must run after save or load, because the WHERE clause uses the stored tournament, round and
     * board. Any SQLException, including the row-count check, rolls back before being rethrown.
     */
    public void update() throws SQLException {
        Connection conn = DB.getConnection();
        
        String sql = "UPDATE tournamentgames SET whiteplayer=?, blackplayer=?, " +
            "resulttype=?, whitescore=?, blackscore=?, whiteplayerlotnr=?, blackplayerlotnr=? WHERE tournament=? AND round=? AND boardnr=?";
        
        PreparedStatement s = conn.prepareStatement(sql);
        
        // Column positions 6 and 7 hold the lot numbers, matching the SET clause order rather than
        // the setter order.
        if (white != null) {
            s.setInt(1, white.getIndex());
            s.setInt(6, white.getLotNr());
        }
        else {
            s.setNull(1, java.sql.Types.INTEGER);
            s.setNull(6, java.sql.Types.INTEGER);
        }
        
        if (black != null) {
            s.setInt(2, black.getIndex());
            s.setInt(7, black.getLotNr());
        }
        else {
            s.setNull(2, java.sql.Types.INTEGER);
            s.setNull(7, java.sql.Types.INTEGER);
        }
        
        s.setInt(3, result.getResultType().ordinal());
        s.setDouble(4, result.getWhitePairingScore());
        s.setDouble(5, result.getBlackPairingScore());
        s.setInt(8, games.getTournament().getIndex());
        s.setInt(9, roundNr);
        s.setInt(10, boardNr);
        
        try {
            int rows = s.executeUpdate();

            if (rows != 1) {
                throw new SQLException(rows + " rader ändrades, förväntade 1 rad");
            }
            
            conn.commit();
        }
        catch (SQLException e) {
            conn.rollback();
            throw e;
        }
        finally {
            s.close();
        }
    }

    public Games getGames() {
        return games;
    }

    void setGames(Games games) {
        this.games = games;
    }

    public int getBoardNr() {
        return boardNr;
    }

    public int getRoundNr() {
        return roundNr;
    }

    /**
     * Writes only games with two players and no result yet. Each game becomes one line of
     * PGN-style tags ending with the unknown-result marker "*" and a CRLF.
     */
    void exportToLiveChess(FileWriter fileWriter, int roundNr, int board) throws IOException {
        if (white != null && black != null && result.getResultType() == Result.ResultType.NO_RESULT) {
            Tournament tournament = games.getTournament();
            String str =
                String.format("[Event \"%s\"][Round \"%d\"][White \"%s, %s\"][Black \"%s, %s\"][Board \"%d\"][WhiteElo \"%d\"][BlackElo \"%d\"]*\r\n",
                    tournament.getName(),
                    roundNr,
                    white.getLastName(),
                    white.getFirstName(),
                    black.getLastName(),
                    black.getFirstName(),
                    board,
                    tournament.getRating(white),
                    tournament.getRating(black)
                );

            fileWriter.write(str);
        }
    }

    /**
     * Only a walkover win in the player's own colour counts; any other result, or a player not in
     * this game, returns false.
     */
    public boolean wonOnWO(Player player) {
        if (player == white) {
            return result.getResultType() == Result.ResultType.WHITE_WIN_WO;
        }
        else if (player == black) {
            return result.getResultType() == Result.ResultType.BLACK_WIN_WO;
        }
        else {
            return false;
        }
    }

    public void setRoundNr(int roundNr) {
        this.roundNr = roundNr;
    }

    int getWhiteLotNr() {
        return whiteLotNr;
    }

    int getBlackLotNr() {
        return blackLotNr;
    }
}
