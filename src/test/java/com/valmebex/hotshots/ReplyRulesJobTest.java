package com.valmebex.hotshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valmebex.hotshots.http.AppParser;
import com.valmebex.hotshots.http.RestResponse;
import com.valmebex.hotshots.http.models.ApiErrorResponse;
import com.valmebex.hotshots.http.models.HotShotResponse;
import com.valmebex.hotshots.models.GetCountryCode;

import org.junit.Test;

/** The rules that turn a server reply into its model, and a region into its dialling prefix. */
public class ReplyRulesJobTest {

    @Test
    public void appParserReadsARefusalAsAnErrorAndAnyOtherReplyAsTheAskedType() {
        AppParser parser = new AppParser();
        assertEquals("7", ((RestResponse) parser.parse("{\"user_id\":\"7\"}", RestResponse.class)).getUserID());
        assertEquals(12, ((HotShotResponse) parser.parse("{\"message_id\":12}", HotShotResponse.class)).getmessage_id());
        Object refusal = parser.parse("{\"error_no\":\"2\",\"message\":\"Unknown user\"}", HotShotResponse.class);
        assertTrue(refusal instanceof ApiErrorResponse);
        assertEquals("2", ((ApiErrorResponse) refusal).getError_no());
        assertEquals("Unknown user", ((ApiErrorResponse) refusal).getMessage());
        assertNull(parser.parse("not json", HotShotResponse.class));
    }

    @Test
    public void countryCodeIsThePrefixOfAKnownRegionOrEmpty() {
        assertEquals("+61", new GetCountryCode().getCode("AU"));
        assertEquals("", new GetCountryCode().getCode(""));
    }
}
