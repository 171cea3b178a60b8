package cp;

/**
 * The tournament's settings. Nothing of them is read yet; Tournament hands them to Players.
 */
public class Settings {
}
