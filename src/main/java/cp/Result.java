/*
 * Result keeps the two scores of one Game consistent with its ResultType, using the tournament's
 * points per game and maximum points for a win, read through game.getGames().getTournament().
 * setResultType fixes both scores from a chosen type, while addWhiteScore and addBlackScore add
 * points and derive the type from the totals. There are two score views: the pairing getters give
 * what each side is credited for pairing, and getWhiteScore and getBlackScore hide the credit of a
 * postponed game. toString renders the pair with ½ signs and a wo suffix.
 */
package cp;

///////////////////////////////////////////////////////////////////////////////////////////////////
////
////				Result
////				(SWE: "match")
////		
///////////////////////////////////////////////////////////////////////////////////////////////////

public class Result {
	public enum ResultType {
		NO_RESULT, WHITE_WIN, DRAW, BLACK_WIN, WHITE_WIN_WO, BLACK_WIN_WO, DOUBLE_WO, POSTPONED, CANCELLED
	}

	private double whiteScore = 0;
	private double blackScore = 0;
	private Game game;
	private ResultType resultType = ResultType.NO_RESULT;

	/**
	 * Stores the values as given, with no check that the scores agree with the type or the
	 * tournament settings.
	 */
	public Result(Game game, double whiteScore, double blackScore, ResultType resultType) {
		this.whiteScore = whiteScore;
		this.blackScore = blackScore;
		this.resultType = resultType;
		this.game = game;
	}

	/**
	 * Scores come from setResultType, so this throws when the type does not fit the game's
	 * players, for example BLACK_WIN with no black player.
	 */
	public Result(Game game, ResultType resultType) throws ChessPairerException {
		this.game = game;
		setResultType(resultType);
	}

	public Game getGame() {
		return game;
	}

	/*
	 * getWhitePairingScore and getBlackPairingScore return the stored score,
	 * i. e. what each player gets according to the given resultType
	 */
	public double getWhitePairingScore() {
		return whiteScore;
	}

	public double getBlackPairingScore() {
		return blackScore;
	}

	/*
	 * getWhiteScore and getBlackScore return zero for a postponed game
	 * between two players, since it is not played yet
	 */
	public double getWhiteScore() {
		// The null checks keep a postponed game against a bye at its stored score; only a
		// postponed pairing of two players reads as zero.
		if (resultType == ResultType.POSTPONED && game.getWhitePlayer() != null && game.getBlackPlayer() != null)
			return 0;

		return whiteScore;
	}

	public double getBlackScore() {
		if (resultType == ResultType.POSTPONED && game.getWhitePlayer() != null && game.getBlackPlayer() != null)
			return 0;

		return blackScore;
	}

	public ResultType getResultType() {
		return resultType;
	}

	@Override
	public String toString() {
		if (resultType == ResultType.NO_RESULT)
			return "";
		else if (resultType == ResultType.POSTPONED)
			return "uppskj";
		else if (resultType == ResultType.CANCELLED)
			return "inst\u00e4lld";

		// Otherwise print score
		// First the whitescore
		String ans = "";
		// The integer part is written only when it is at least 1 or the score is exactly zero, so
		// 0.5 prints as ½ rather than 0½, 2.5 as 2½, and 0 as 0, giving for example ½-½ or 1-0.
		int value = (int) Math.floor(whiteScore);
		if (value >= 1 || whiteScore == 0)
			ans = Integer.toString(value);
		if ((whiteScore % 1) == .5)
			ans += "\u00bd";
		// Separator
		ans += "-";
		// Then the black score
		value = (int) Math.floor(blackScore);
		if (value >= 1 || blackScore == 0)
			ans += Integer.toString(value);
		if ((blackScore % 1) == .5)
			ans += "\u00bd";

		/*
		 * Add wo if a win without playing.
		 */
		if (resultType == ResultType.WHITE_WIN_WO || resultType == ResultType.BLACK_WIN_WO
				|| resultType == ResultType.DOUBLE_WO)
			ans += " wo";

		return ans;
	}

	public void addWhiteScore(double score) throws ChessPairerException {
		int pointsPerGame = getPointsPerGame();
		// The new total may not exceed pointsPerGame and a single addition may not exceed
		// maxPointsForWin; with one point per game, adding 1 to a white score of 0.5 gives 1.5 and
		// throws.
		if (whiteScore + blackScore + score <= pointsPerGame && score <= getMaxPointsForWin()) {
			// With no white player the score is silently not added and the type is left unchanged.
			if (game.getWhitePlayer() != null) {
				whiteScore += score;
				whiteScore = Math.min(whiteScore, pointsPerGame);
				updateResultType();
			}
		} else {
			throw new ChessPairerException("Kan ej tilldela " + (whiteScore + blackScore + score)
					+ " po\u00e4ng till en match.\n" + "F\u00f6r att ta bort ett resultat, tryck mellanslag.");
		}
	}

	public void addBlackScore(double score) throws ChessPairerException {
		int pointsPerGame = getPointsPerGame();
		if (whiteScore + blackScore + score <= pointsPerGame && score <= getMaxPointsForWin()) {
			if (game.getBlackPlayer() != null) {
				blackScore += score;
				blackScore = Math.min(blackScore, pointsPerGame);
				updateResultType();
			}
		} else {
			throw new ChessPairerException("Kan ej tilldela " + (whiteScore + blackScore + score)
					+ " po\u00e4ng till en match.\n" + "F\u00f6r att ta bort ett resultat, tryck mellanslag.");
		}
	}

	/**
	 * Only the scores decide the type here, so a walkover type is never produced, and equal scores
	 * of zero read as NO_RESULT.
	 */
	private void updateResultType() {
		if (whiteScore > blackScore)
			resultType = ResultType.WHITE_WIN;
		else if (whiteScore < blackScore)
			resultType = ResultType.BLACK_WIN;
		else if (whiteScore == blackScore) {
			if (whiteScore == 0)
				resultType = ResultType.NO_RESULT;
			else
				resultType = ResultType.DRAW;
		}
	}

	/**
	 * The new type is stored before the checks, so a thrown exception leaves that type with the
	 * previous scores.
	 */
	public void setResultType(ResultType resultType) throws ChessPairerException {
		this.resultType = resultType;
		int pointsPerGame = getPointsPerGame();
		int maxPointsForWin = getMaxPointsForWin();
		if ((resultType == ResultType.WHITE_WIN || resultType == ResultType.WHITE_WIN_WO)
				&& game.getWhitePlayer() != null) {
			whiteScore = maxPointsForWin;
			blackScore = 0;
		} else if (resultType == ResultType.DRAW && (game.getWhitePlayer() != null) && (game.getBlackPlayer() != null)) {
			// A draw splits pointsPerGame evenly; with 3 points per game each side gets 1.5.
			whiteScore = pointsPerGame / (double) 2;
			blackScore = pointsPerGame / (double) 2;
		} else if ((resultType == ResultType.BLACK_WIN || resultType == ResultType.BLACK_WIN_WO)
				&& game.getBlackPlayer() != null) {
			whiteScore = 0;
			blackScore = maxPointsForWin;
		} else if ((resultType == ResultType.POSTPONED) && (game.getWhitePlayer() != null)
				&& (game.getBlackPlayer() != null)) {
			// A postponed game credits both players with a win for pairing purposes; getWhiteScore
			// and getBlackScore report zero instead.
			whiteScore = maxPointsForWin;
			blackScore = maxPointsForWin;
		} else if (resultType == ResultType.DOUBLE_WO)
			whiteScore = blackScore = 0;
		else if (resultType == ResultType.NO_RESULT)
			whiteScore = blackScore = 0;
		else if (resultType == ResultType.CANCELLED)
			whiteScore = blackScore = 0;
		else
			throw new ChessPairerException("Ej till\u00e5tet matchresultat");
	}

	/**
	 * Walkovers, postponed and cancelled games do not count as played.
	 */
	public boolean isPlayed() {
		return resultType == ResultType.WHITE_WIN || resultType == ResultType.BLACK_WIN ||
				resultType == ResultType.DRAW;
	}

	public boolean isToBePlayed() {
		return resultType == ResultType.NO_RESULT || resultType == ResultType.POSTPONED;
	}

	/**
	 * 0.5 gives ½, 1.5 gives 1½, and 2 gives 2.
	 */
	public static String toString(double score) {
		String ans;
		if (score == .5)
			ans = "\u00bd";
		else {
			ans = Integer.toString((int) Math.floor(score));
			if ((score % 1) == .5)
				ans += "\u00bd";
		}
		return ans;
	}

	/**
	 * Return how many points a player gets for the given result type
	 */
	double getScore(ResultType resultType) {
		int pointsPerGame = getPointsPerGame();
		int maxPointsForWin = getMaxPointsForWin();
		// Win types give maxPointsForWin whichever side won, so this is the winner's share;
		// POSTPONED is treated the same way.
		if (resultType == ResultType.WHITE_WIN || resultType == ResultType.WHITE_WIN_WO ||
				resultType == ResultType.BLACK_WIN || resultType == ResultType.BLACK_WIN_WO ||
				resultType == ResultType.POSTPONED)
			return maxPointsForWin;
		else if (resultType == ResultType.DRAW)
			return pointsPerGame / (double) 2;
		else if (resultType == ResultType.DOUBLE_WO || resultType == ResultType.NO_RESULT
				|| resultType == ResultType.CANCELLED)
			return 0;
		else {
			// Every enum value is handled above, so this branch is reached only for a null type.
			System.out.println("Ej till\u00e5tet matchresultat.");
			return 0;
		}
	}

	public int getPointsPerGame() {
		// Settings are read from the tournament on each call, so changing them later changes later
		// validations.
		return game.getGames().getTournament().getPointsPerGame();
	}

	public int getMaxPointsForWin() {
		return game.getGames().getTournament().getMaxPointsForWin();
	}

	public boolean isFinished() {
		// Exact equality of the sum, so a result still missing points, such as one side with 0.5
		// of 1, is not finished.
		return getPointsPerGame() == blackScore + whiteScore;
	}
}
