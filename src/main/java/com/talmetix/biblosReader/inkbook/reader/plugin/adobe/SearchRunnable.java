/*
 * Runs a text search between two SDK locations on a task thread and reports each match as soon as
 * it is found. Each pass builds a context string by walking text chunks backwards and then
 * forwards from the match beginning, wraps the match ends and passes the result to onNewResult.
 * The next search starts at the previous match's end and keeps the original end, so matches do not
 * overlap. The loop stops when findText returns null or the thread is interrupted.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe;

import com.talmetix.android.adobe.rmsdk.dpdoc.ContentIterator;
import com.talmetix.android.adobe.rmsdk.dpdoc.Document;
import com.talmetix.android.adobe.rmsdk.dpdoc.Location;
import com.talmetix.android.adobe.rmsdk.dpdoc.Range;
import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;
import com.talmetix.android.shared.task.TaskRunnable;

import java.util.EnumSet;

public class SearchRunnable extends TaskRunnable<SearchResultImpl> {

    private Location location_start;
    private Location location_end;
    private String query;
    private Document document;

    /**
     * @param document The document.
     * @param location_start The location start.
     * @param location_end The location end.
     * @param query The query.
     */
    public SearchRunnable(Document document, Location location_start, Location location_end, String query) {
        this.location_start = location_start;
        this.location_end = location_end;
        this.query = query;
        this.document = document;
    }


    @Override
    public void onRun() {
        // The same flag set is reused for every findText call in the loop.
        EnumSet set=EnumSet.of(dpdoc.SearchFlags.SF_FOLLOW_STRICT_RANGE);
        Range range = document.findText(location_start, location_end, set, query);

        while (range != null && !getThread().isInterrupted()) {

            StringBuilder strBuilder = new StringBuilder();
            // Starts as a non-null empty string so the null check does not end the first
            // iteration; after a null from previous(), the next iteration stops.
            String textBefore = new String();

            // Collect up to 25 text chunks before the match as context
            ContentIterator iter = document.getContentIterator(EnumSet.of(dpdoc.ContentVariety.CV_TEXT),range.getBeginning());

            if (iter != null) {
                // At most 25 chunks are gathered before the match; inserting each at index 0 keeps
                // them in reading order.
                for (int i = 0; i < 25; i++ ) {
                    if (textBefore == null) {
                        break;
                    }

                    textBefore = iter.previous(EnumSet.of(dpdoc.ContentIterationFlags.CI_JOIN_NUMERIC, dpdoc.ContentIterationFlags.CI_JOIN_ALPHA));

                    if (textBefore != null) {
                        strBuilder.insert(0, textBefore);
                    }

                    // Stops once the iterator has reached or passed the start of the document.
                    if (iter.getCurrentPosition().compareTo(document.getBeginning()) <= 0) {
                        break;
                    }
                }

                // Each iterator is released before a second one is opened at the same match
                // beginning.
                iter.release();
            }

            // Collect up to 25 text chunks from the match onwards
            iter = document.getContentIterator(EnumSet.of(dpdoc.ContentVariety.CV_TEXT),range.getBeginning());

            // This walk also starts at the match beginning, so the matched text itself comes first
            // in the appended half of the context.
            if (iter != null) {
                String textAfter  = new String();
                for (int i = 0; i < 25; i++ ) {
                    if (textAfter == null) {
                        break;
                    }

                    textAfter = iter.next(EnumSet.of(dpdoc.ContentIterationFlags.CI_JOIN_NUMERIC, dpdoc.ContentIterationFlags.CI_JOIN_ALPHA));
                    if (textAfter != null) {
                        strBuilder.append(textAfter);
                    }
                    // Stops once the iterator has reached or passed the end of the document.
                    if (iter.getCurrentPosition().compareTo(document.getEnd()) >= 0) {
                        break;
                    }
                }

                iter.release();
            }

            SearchResultImpl result = new SearchResultImpl(strBuilder.toString(), LocationWrapper.wrap(range.getBeginning()), LocationWrapper.wrap(range.getEnd()));
            onNewResult(result);
            // When interrupted, no new search is started and the while condition ends the loop.
            if (!getThread().isInterrupted()) {
                range = document.findText(range.getEnd(), location_end, set, query);
            }
        }
    }
}
