/*
 * Echoes the input unchanged when it parses as a JSON object; otherwise prints the parse stack
 * trace and returns a fixed error string.
 */
package org.zenrarel.cta;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONProtocol {

    public JSONProtocol() {

    }

    public String processInput(String input) {
        String theOutput = "ERROR: Not a JSON string";
        try {
            new JSONObject(input);
            theOutput = input;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return theOutput;
    }
}
