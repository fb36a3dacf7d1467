/*
 * Supplies a DataBody whose content is the Gson JSON rendering of any object, with a status code
 * chosen at construction that defaults to 200.
 */
package cn.obbetor.android.client.request;

import com.google.gson.Gson;

public class JsonBody implements DataBody {


    private Object body;
    private int statusCode = 200;

    private Gson gson;

    /**
     * Leaves body null and statusCode at 200, so getContent returns "" until a body is supplied
     * through the other constructor.
     */
    public JsonBody() {
        gson = new Gson();
    }

    public JsonBody(Object body, int statusCode) {
        this.gson = new Gson();
        this.body = body;
        this.statusCode = statusCode;
    }

    @Override
    public String mediaType() {

        return "application/json";
    }

    @Override
    public String getContent() {

        // A null body gives "" rather than the text "null" that Gson would produce for it.
        if (this.body != null) {
            return gson.toJson(this.body);
        }

        return "";
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }
}
