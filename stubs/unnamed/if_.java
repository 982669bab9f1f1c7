// Stand-in for the Google Mobile Ads SDK's ad error (AdError) under its shipped short name:
// a() is the code, c() the message.
package unnamed;

public class if_ {
    private final int code;
    private final String message;

    public if_(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String c() {
        return message;
    }
}
