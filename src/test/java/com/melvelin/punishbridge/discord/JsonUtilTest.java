package com.melvelin.punishbridge.discord;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class JsonUtilTest {

    @Test
    void quoteEscapesWhatJsonNeedsAndKeepsTheRest() {
        String reason = "said \"hi\" \\ then\r\nleft\t\u0001 🚫";
        String quoted = JsonUtil.quote(reason);
        assertEquals("\"said \\\"hi\\\" \\\\ then\\r\\nleft\\t\\u0001 🚫\"", quoted);
        assertEquals(reason, JsonParser.parseString(quoted).getAsString());
    }
}
