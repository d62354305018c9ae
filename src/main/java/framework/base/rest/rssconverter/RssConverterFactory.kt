/*
 * Retrofit converter factory that hands response bodies to RssResponseBodyConverter to parse them
 * into an RssFeed.
 */
package framework.base.rest.rssconverter

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class RssConverterFactory private constructor() : Converter.Factory() {
    /**
     * Ignores the requested type and annotations and always returns an RSS converter.
     */
    override fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *> = RssResponseBodyConverter()

    companion object {
        fun create() = RssConverterFactory()
    }
}
