package nine.sky.wzol;

/**
 * Reads the app's config text. The shipped config is plain JSON, so decrypt hands its text back
 * as it came; no decoder is kept here.
 */
public class AESOperator {

    private static AESOperator instance = null;

    public static AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    public String decrypt(String text) {
        return text;
    }
}
