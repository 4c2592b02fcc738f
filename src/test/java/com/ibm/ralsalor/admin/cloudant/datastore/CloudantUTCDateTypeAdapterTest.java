package com.ibm.ralsalor.admin.cloudant.datastore;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** The views sort on the date text: it must sort in time order and read back to the same instant. */
class CloudantUTCDateTypeAdapterTest {

    @Test
    void textSortsInTimeOrderAndReadsBack() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new CloudantUTCDateTypeAdapter()).create();
        Date[] dates = { new Date(946684799999L), new Date(946684800000L), new Date(946684800500L), new Date(1800000000000L) };
        for (int i = 0; i < dates.length; i++) {
            String text = gson.toJson(dates[i]);
            assertEquals(dates[i], gson.fromJson(text, Date.class));
            if (i > 0) {
                assertTrue(gson.toJson(dates[i - 1]).compareTo(text) < 0, text);
            }
        }
        assertEquals("\"2000-01-01T00:00:00.000Z\"", gson.toJson(dates[1]));
        assertNull(gson.fromJson("null", Date.class));
    }
}
