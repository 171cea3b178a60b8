package cp;

import cp.db.DB;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

///////////////////////////////////////////////////////////////////////////////////////////////////
////	Round 
///////////////////////////////////////////////////////////////////////////////////////////////////

public class Round {
	/**
	 * roundNr stays 0 until it is given by the constructor, setRoundNr or load.
	 */
	private Games games;
	private int roundNr = 0;
	private Tournament tournament;

	/**
	 * A new empty swiss round is created.
	 * 
	 * @param tournament tournament to wich the round belongs to.
	 */
	public Round(Tournament tournament) {
		this.tournament = tournament;
		games = new Games(tournament);
	}

	/**
	 * The swiss round is created from existing pairing
	 * 
	 * @param tournament tournament to wich the round belongs to.
	 * @param roundNr    what round number the new round will get
	 * @param games      Games of the Round
	 */
	public Round(Tournament tournament, int roundNr, Games games) {
		this.tournament = tournament;
		this.roundNr = roundNr;
		this.games = games;
		// Result reads the points rules through game.getGames().getTournament(), so the games need
		// the tournament before any result is set.
		games.setTournament(tournament);
	}

	boolean isEmpty() {
		return games.size() == 0;
	}

	/**
	 * True if all games in the round has results
	 */
	boolean hasAllResults() {
		return games.hasAllResults();
	}

	/**
	 * Set games
	 */
	public void setGames(Games games) {
		this.games = games;
	}

	/**
	 * 
	 * @return games
	 */
	public Games getGames() {
		return games;
	}

	/**
	 * Sets round number
	 */
	public void setRoundNr(int roundNr) {
		this.roundNr = roundNr;
	}

	/**
	 * 
	 * @return the roundNumber
	 */
	public int getRoundNr() {
		return roundNr;
	}

	/**
	 * Save a round to the tournamentgames database table. The old data is
	 * removed.
	 * 
	 * @throws SQLException
	 */
	public void save() throws SQLException {
		// The old rows are deleted and the games written again under one commit; any SQL failure
		// rolls back both and is rethrown.
		Connection conn = DB.getConnection();
		Statement s = conn.createStatement();
		String sql = "DELETE from tournamentgames WHERE tournament = " + tournament.getIndex() + " "
				+ "AND round = " + roundNr;
		try {
			s.execute(sql);
			games.save(roundNr);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			s.close();
		}
	}

	/**
	 * Delete a round from database.
	 * 
	 * @throws SQLException
	 */
	public void delete() throws SQLException {
		Connection conn = DB.getConnection();
		Statement s = conn.createStatement();
		String sql = "DELETE from tournamentgames WHERE tournament = " + tournament.getIndex() + " "
				+ "AND round = " + roundNr;
		try {
			s.execute(sql);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			s.close();
		}
		// The games are cleared only after the commit succeeds; a failed delete leaves them in
		// memory.
		games = new Games(tournament);
	}

	/**
	 * Loads a swiss round from the database.
	 * 
	 * @param roundNr which round.
	 * @param players the set of players.
	 * @throws SQLException
	 * @throws ChessPairerException
	 */
	public void load(int roundNr, Players players) throws SQLException, ChessPairerException {
		this.roundNr = roundNr;
		// A new Games replaces the old one first, so loaded games never mix with those already
		// held.
		games = new Games(tournament);
		games.load(roundNr, players);
	}

	/**
	 * Returns the round number.
	 */
	@Override
	public String toString() {
		return String.format("Rond %d", roundNr);
	}

	/**
	 * Adds a game at the end of the round and saves the new game to the
	 * database.
	 * 
	 * @param g Game which shall be added to the database
	 * @throws SQLException
	 */
	public void append(Game g) throws SQLException {
		// The game is saved with its 1-based position after adding, so the fourth game gets 4.
		Connection conn = DB.getConnection();
		games.add(g);
		try {
			g.save(roundNr, games.size());
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * returns the lotnumber for the given player in this round
	 * 
	 * @throws ChessPairerException
	 */
	int getLotNr(Player player) throws ChessPairerException {
		// Have a look at all games in this round
		for (int i = 0; i < games.size(); i++) {
			// Players are matched by index, not by identity; a missing side is skipped, and a
			// player found in no game raises the exception.
			Game game = games.get(i);
			Player p = game.getWhitePlayer();
			if (p != null)
				if (p.getIndex() == player.getIndex())
					return game.getWhiteLotNr();

			p = game.getBlackPlayer();
			if (p != null)
				if (p.getIndex() == player.getIndex())
					return game.getBlackLotNr();
		}
		throw new ChessPairerException("Spelare ej funnen i rond");
	}

	////////////////
	//// SETTERS AND GETTERS
	////////////////

	/**
	 * Returns the value of tournament
	 */
	public Tournament getTournament() {
		return tournament;
	}

	/**
	 * Finds all players in a round
	 * 
	 * @return Players
	 */
	public Players getPairedPlayers() {
		Players players = new Players(tournament.getSettings());
		for (int i = 0; i < games.size(); i++) {
			Game game = games.get(i);
			Player white = game.getWhitePlayer();
			Player black = game.getBlackPlayer();
			if (white != null)
				players.add(white);
			if (black != null)
				players.add(black);
		}
		return players;
	}

	/**
	 * Exports a tournament round to LiveChess
	 * 
	 * @throws IOException
	 */
	public void exportToLiveChess(FileWriter fileWriter) throws IOException {
		for (int i = 0; i < games.size(); i++) {
			// Board numbers passed to the export start at 1.
			games.get(i).exportToLiveChess(fileWriter, roundNr, i + 1);
		}
	}
}
