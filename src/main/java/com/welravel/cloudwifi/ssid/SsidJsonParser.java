package com.welravel.cloudwifi.ssid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Methods to parse WiFi SSID information from a JSON API.
 * 
 */
public class SsidJsonParser {

    /**
     * Returns a List of SSID Strings parsed from a JSON array of objects,
     * each carrying an "ssid" field.
     * 
     * @param rawSsids
     * @return
     * @throws JsonParseException
     * @throws IOException
     */
    public static List<String> parseJsonSsidArray(String rawSsids)
            throws JsonParseException, IOException {
        List<String> ssidList = new ArrayList<String>();

        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jsonFactory = mapper.getJsonFactory();
        // The whole feed is expected in memory as one string.
        JsonParser parser = jsonFactory.createJsonParser(rawSsids);

        JsonToken currentToken = parser.nextToken();
        // Anything other than a top-level array is rejected before any item is read, so the result
        // is never partial.
        if (currentToken != JsonToken.START_ARRAY) {
            throw new JsonParseException("SSID feed did not start with an array", JsonLocation.NA);
        }

        // Loop over the array items, reading the "ssid" field of each
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            // readValueAsTree consumes the whole current object. The next nextToken therefore
            // lands on the following item or on END_ARRAY.
            JsonNode node = parser.readValueAsTree();
            // Each item must be an object with an "ssid" text field. Other fields are ignored and
            // duplicates are kept.
            String ssid = node.get("ssid").getTextValue();
            ssidList.add(ssid);
        }

        return ssidList;
    }
}
