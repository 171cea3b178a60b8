package cp;

import java.io.FileWriter;
import java.util.Collections;
import java.util.Vector;

/**
 * A short example of the library: a round of a small tournament is paired by hand, exported for
 * LiveChess, given results, saved, loaded back from the database and printed with the clubs'
 * scores. Run it with: mvn -q compile exec:java
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // One point a game, and a win gives it all
        Tournament tournament = new Tournament(1, "Klubbkampen", 1, 1, false);

        Player anna = new Player(1, "Anna", "Berg", 1, 1850);
        Player bo = new Player(2, "Bo", "Ek", 2, 1720);
        Player cecilia = new Player(3, "Cecilia", "Lund", 3, 1600);
        Player david = new Player(4, "David", "Str\u00f6m", 4, 1540);
        Player erik = new Player(5, "Erik", "Holm", 5, 1400);

        Players players = new Players(tournament.getSettings());
        Vector<Club> clubs = new Vector<Club>();
        clubs.add(club("SK Syd", 12, players, bo, david));
        clubs.add(club("SK Norr", 6, players, anna, cecilia, erik));

        Round round = new Round(tournament);
        round.setRoundNr(1);
        round.getGames().add(new Game(round.getGames(), anna, bo));
        round.getGames().add(new Game(round.getGames(), david, cecilia));
        // Erik has no opponent, which is a win for him
        round.getGames().add(new Game(round.getGames(), erik, null));

        FileWriter writer = new FileWriter("rond1.pgn");
        round.exportToLiveChess(writer);
        writer.close();
        System.out.println("Rond 1 exporterad till LiveChess: rond1.pgn");

        round.getGames().get(0).getResult().setResultType(Result.ResultType.DRAW);
        round.getGames().get(1).getResult().addBlackScore(1);
        round.save();

        Round loaded = new Round(tournament);
        loaded.load(1, players);
        System.out.println(loaded + ", l\u00e4st fr\u00e5n databasen:");
        for (int i = 0 ; i < loaded.getGames().size() ; i++) {
            Game game = loaded.getGames().get(i);
            System.out.printf("Bord %d: %s - %s  %s%n", game.getBoardNr(), name(game.getWhitePlayer()),
                    name(game.getBlackPlayer()), game.getResult());
        }

        Collections.sort(clubs);
        for (Club club : clubs) {
            System.out.printf("%s: %s po\u00e4ng, Chess4-po\u00e4ng %d%n", club,
                    Result.toString(club.getScore(loaded)), club.getChess4Score(loaded));
        }
    }

    private static Club club(String name, int chess4members, Players players, Player... members) {
        Club club = new Club();
        club.setName(name);
        club.setChess4Members(chess4members);
        for (Player player : members) {
            club.add(player);
            players.add(player);
        }
        return club;
    }

    private static String name(Player player) {
        return player == null ? "(fri)" : player.getFirstName() + " " + player.getLastName();
    }
}
