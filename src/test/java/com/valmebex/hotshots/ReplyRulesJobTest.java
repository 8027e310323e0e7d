/*
 * Checks AppParser.parse on three replies. A JSON object without error_no becomes the requested
 * class, read here through getmessage_id. An object with error_no becomes an ApiErrorResponse
 * holding its code and message instead. Text that is not JSON gives null.
 */
package com.valmebex.hotshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valmebex.hotshots.http.AppParser;
import com.valmebex.hotshots.http.models.ApiErrorResponse;
import com.valmebex.hotshots.http.models.HotShotResponse;

import org.junit.Test;

/** The rules that turn a server reply into its model. */
public class ReplyRulesJobTest {

    @Test
    public void appParserReadsARefusalAsAnErrorAndAnyOtherReplyAsTheAskedType() {
        AppParser parser = new AppParser();
        assertEquals(12, ((HotShotResponse) parser.parse("{\"message_id\":12}", HotShotResponse.class)).getmessage_id());
        Object refusal = parser.parse("{\"error_no\":\"2\",\"message\":\"Unknown user\"}", HotShotResponse.class);
        assertTrue(refusal instanceof ApiErrorResponse);
        assertEquals("2", ((ApiErrorResponse) refusal).getError_no());
        assertEquals("Unknown user", ((ApiErrorResponse) refusal).getMessage());
        // A malformed reply gives null rather than an exception, so callers see null.
        assertNull(parser.parse("not json", HotShotResponse.class));
    }
}
