package cn.obbetor.android.client.request;

/**
 * A canned response: media type, body text and status code.
 */
public interface  DataBody {

    /**
     * get media type
     */
    public String mediaType();

    /**
     * get body string
     */
    public String getContent();

    public int getStatusCode();
}
