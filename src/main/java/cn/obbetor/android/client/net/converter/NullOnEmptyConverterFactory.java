/*
 * Wraps the response converter Retrofit would pick next, so a body whose declared length is zero
 * converts to null instead of being parsed.
 */
package cn.obbetor.android.client.net.converter;

import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class NullOnEmptyConverterFactory extends Converter.Factory {
    public static NullOnEmptyConverterFactory create() {return new NullOnEmptyConverterFactory();}

    @Override
    public Converter<ResponseBody,?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return responseBody -> {
            // contentLength() is -1 when the length is unknown, so only an explicitly empty body
            // skips the delegate.
            if(responseBody.contentLength() == 0) return null;
            return delegate.convert(responseBody);
        };
    }
}
