/*
 * Represents a chess club in a tournament: it collects the club's players, sums their scores for a
 * round, and turns that sum into a member-weighted Chess4 score. Its name and member count are
 * read from a row of the clubs table by load, inserted by save or written back by update. Each
 * write runs in its own transaction on the shared DB connection.
 */
package cp;

import cp.db.DB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Club implements Comparable {
    /**
     * Stays -1 until load reads a row or save receives the generated key; update needs it to find
     * the row.
     */
    private int index = -1;
    private String name;
    private Vector<Player> players = new Vector<Player>();
    private int chess4members = 0;
    
    public void setChess4Members(int chess4members) {
        this.chess4members = chess4members;
    }
    
    public void add(Player player) {
        players.add(player);
    }
    
    public double getScore(Round round) {
        double ans = 0;
        
        for (int i = 0 ; i < players.size() ; i++) {
            ans += players.get(i).getScore(round);
        }
        
        return ans;
    }
    
    /**
     * Scales the players' summed points to a 40-member base so large and small clubs compare
     * fairly. For example, 7.5 points with 5 members uses 10 members, giving 40/10*7.5 = 30; 12.5
     * points with 20 members gives 40/20*12.5 = 25.
     */
    public int getChess4Score(Round round) {
        double points = 0;
                
        for (int i = 0 ; i < players.size() ; i++) {
            points += players.get(i).getScore(round);
        }

        // Clubs with fewer than 10 members are counted as having 10
        double members = Math.max(10, chess4members);
        
        // Both operands are doubles, so 40 / members does not truncate; only the final round() to
        // int does.
        return (int) Math.round(40 / members * points); 
    }

    @Override
    public String toString() {
        return name;
    }

    public int getChess4Members() {
        return chess4members;
    }

    protected void load(ResultSet rs) throws SQLException {
        index = rs.getInt("index");
        name = rs.getString("club");
        chess4members = rs.getInt("chess4members");
    }

    /**
     * Succeeds only if exactly one row matches index; a count of zero or several rows is turned
     * into an SQLException so the changes are rolled back.
     */
    public void update() throws SQLException {
        Connection conn = DB.getConnection();
        
        String sql = "UPDATE clubs SET club=?, chess4members=?WHERE index=?";
        
        PreparedStatement s = conn.prepareStatement(sql);
        s.setString(1, name);
        s.setInt(2, chess4members);
        s.setInt(3, index);
        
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

    public void save() throws SQLException {
        Connection conn = DB.getConnection();
        
        String sql = "INSERT INTO clubs (club, chess4members) " +
                "VALUES (?,?)";
        
        // The key generated by the insert is read back into index so that later calls to update
        // target this row.
        PreparedStatement s = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        s.setString(1, name);
        s.setInt(2, chess4members);
        
        try {
            int rows = s.executeUpdate();

            if (rows != 1) {
                throw new SQLException(rows + " rader ändrades, förväntade 1 rad");
            }
            
            ResultSet rs = s.getGeneratedKeys();
            rs.next();
            index = rs.getInt(1);
            rs.close();
            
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

    int getIndex() {
        return index;
    }

    void clearPlayers() {
        players.clear();
    }

    /**
     * Orders clubs alphabetically by name, so both clubs need a name set before they are sorted.
     */
    @Override
    public int compareTo(Object o) {
        Club b = (Club) o;
        return name.compareTo(b.name);
    }

    void setName(String name) {
        this.name = name;
    }
}
