/*
 * Reads the whole body as text, decoded with its content-type charset or UTF-8, and closes the
 * body even when reading fails.
 */
package cn.obbetor.android.client.net.gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

public class StringResponseBodyConverter implements Converter<ResponseBody,String>{
    @Override
    public String convert(ResponseBody value) throws IOException {
        try {
            return value.string();
        } finally {
            value.close();
        }
    }
}
