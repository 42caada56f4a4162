/*
 * Routes Retrofit body conversion to Gson or Simple XML per service method, based on marker
 * annotations from ISpectarAPI. Both directions use the same choice, so a method marked Xml sends
 * and receives XML.
 */
package co.quarevio.hometv.rest.converters;

import co.quarevio.hometv.rest.ISpectarAPI;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Picks the JSON or the XML converter by the service method's @ISpectarAPI.Json or
 * @ISpectarAPI.Xml annotation. A method with neither gets no converter from here.
 */
public class MyConverterFactory extends Converter.Factory {

    private final GsonConverterFactory mJson;
    private final SimpleXmlConverterFactory mXml;

    public MyConverterFactory(GsonConverterFactory json, SimpleXmlConverterFactory xml) {
        mJson = json;
        mXml = xml;
    }

    private Converter.Factory pick(Annotation[] annotations) {
        // The first marker found decides; a method carrying both gets whichever comes earlier in
        // the array.
        for (Annotation annotation : annotations) {
            if (annotation instanceof ISpectarAPI.Json) {
                return mJson;
            }
            if (annotation instanceof ISpectarAPI.Xml) {
                return mXml;
            }
        }
        // Null tells Retrofit this factory cannot handle the method, and Retrofit moves on to any
        // later factory.
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Converter.Factory factory = pick(annotations);
        return factory == null ? null : factory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Uses the method's annotations, not the parameter's, because the markers sit on the
        // service method.
        Converter.Factory factory = pick(methodAnnotations);
        return factory == null ? null : factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
