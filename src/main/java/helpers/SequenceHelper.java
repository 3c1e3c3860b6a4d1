package helpers;

/**
 * Created with the players; the main screen uses no member of it.
 */
public class SequenceHelper {
}
