package com.quararo.assistant;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Tag handler for Html.fromHtml. The texts shown this way (messages and reviews with their
 * <br/> line breaks, update notes with an h5 heading, links) use only tags Html renders itself,
 * so no tag needs handling here: any other tag is dropped and its text kept, as Html does.
 */
public class AppTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
	}
}
