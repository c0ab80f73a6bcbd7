/*
 * Resolves a pagelet named in the request path and renders it with the pagelet script view. An
 * all-digit name is first tried as a numeric id. If that finds nothing, or the name has a
 * non-digit, it is looked up by name. A name matching neither gets the "400" view.
 */
package com.selvivel.bigpipe.web;

import com.selvivel.bigpipe.model.Pagelet;
import com.selvivel.bigpipe.model.PageletContainer;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bigpipe")
public class BigpipeController {

	@RequestMapping(method = RequestMethod.GET, value = "/{pageletName}.pagelet")
	public ModelAndView showPageletWithScript(@PathVariable String pageletName) throws Exception  {
		Pagelet pagelet = null;
		// A digit string too long for an int gives -1, which names no pagelet.
		if(NumberUtils.isDigits(pageletName)) {
			int pageletId = NumberUtils.toInt(pageletName, -1);
			pagelet = PageletContainer.getInstance().getPagelet(pageletId);
		}

		// Also reached when an all-digit name matched no id, so "42" can still resolve as a
		// pagelet whose name is the string "42".
		if(pagelet == null) {
			pagelet = PageletContainer.getInstance().getPagelet(pageletName);
		}

		if(pagelet == null) {
			// This is only a view name; no HTTP status is set here.
			return new ModelAndView("400");
		}

		return new ModelAndView("/bigpipe/pagelet_script", "pagelet", pagelet);
	}

}
