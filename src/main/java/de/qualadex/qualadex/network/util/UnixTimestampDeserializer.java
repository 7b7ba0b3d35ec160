/*
 * Jackson deserializer that reads a JSON token holding a count of seconds and returns it as a
 * Date, by appending three zeros to the trimmed text and parsing that as milliseconds; text that
 * is not a whole number is logged and yields null.
 */
package de.qualadex.qualadex.network.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.qualadex.qualadex.logging.TDLog;

import java.io.IOException;
import java.util.Date;

public class UnixTimestampDeserializer  extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        String value = p.getText().trim();
        // seconds to milliseconds
        value = value + "000";
        long timestamp = 0;
        try{
            timestamp = Long.valueOf(value);
        } catch (NumberFormatException e){
            TDLog.e("error while deserializing date");
            return null;
        }
        return new Date(timestamp);
    }
}
