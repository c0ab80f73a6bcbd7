/*
 * Checks that the bigpipe controller resolves a pagelet from one path value that may be either its
 * numeric id or its name, and falls back to the view named "400" when neither matches.
 */
package com.selvivel.bigpipe.web;

import static org.junit.Assert.assertEquals;

import com.selvivel.TestEnv;
import com.selvivel.bigpipe.model.Pagelet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

public class BigpipeControllerTest {

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
    }

    @Test
    public void findsPageletsByIdOrNameAndAnswers400ForUnknownOnes() throws Exception {
        BigpipeController controller = new BigpipeController();
        ModelAndView byId = controller.showPageletWithScript("1002");
        assertEquals("/bigpipe/pagelet_script", byId.getViewName());
        assertEquals("news_t", ((Pagelet) byId.getModel().get("pagelet")).getPageletName());
        // A name lookup: "weather_t" resolves to the pagelet whose id is 1003.
        assertEquals(1003, ((Pagelet) controller.showPageletWithScript("weather_t").getModel().get("pagelet")).getPageletId());
        // An id with no pagelet and a name with no pagelet both give the "400" view instead of an
        // exception.
        assertEquals("400", controller.showPageletWithScript("9999").getViewName());
        assertEquals("400", controller.showPageletWithScript("nothing").getViewName());
    }
}
