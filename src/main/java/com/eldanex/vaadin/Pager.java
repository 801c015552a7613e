/*
 * A horizontal bar of paging buttons with two modes. The constructor that takes an IPager and a
 * page size wires its buttons to next() and prev(). Those methods ask the IPager for the adjacent
 * list, pass it to update, and track pageNumber, offset and the atStart/atEnd flags, while the
 * busy flag turns an overlapping call into a warning. The deprecated constructors instead wire
 * listeners that pull lists from the IPagedResult given to setPagedResult and write page and total
 * text into the label. setPagedResult resets the counters and clicks the next button to load the
 * first page, so it must run before the deprecated buttons are clicked.
 */
package com.eldanex.vaadin;

import com.eldanex.base.service.LogService;
import com.eldanex.base.util.IPagedResult;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public class Pager extends HorizontalLayout {

    Button              prevButton;
    Button              nextButton;
    Button              totalButton;
    IPager              pager;
    private Label       label = new Label();
    /**
     * Result count read from pagedResult by computePages; when it is 0 the label shows the offset
     * instead of "of pageCount".
     */
    private long        total = 0;
    /**
     * Starts at 0 and becomes 1 once the first non-empty page arrives; prev paths never let it go
     * below 1.
     */
    int                 pageNumber = 0;
    /**
     * Number of display pages, rounded up by computePages.
     */
    private int         pageCount = 0;
    /**
     * Set only by the three-argument constructor; it stays true otherwise, so setPagedResult then
     * computes pages.
     */
    private boolean     totalKnown = true;
    IPagedResult        pagedResult;
    /**
     * Changed only by next(), prev() and reset(), so it stays 0 while the deprecated listeners do
     * the paging.
     */
    private int         offset = 0;
    private int         pageSize = 10;
    /**
     * Set while next() or prev() runs, so that a repeat click warns instead of fetching twice;
     * cleared in every exit path.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Set when next() gets an empty list; prev() clears it.
     */
    private boolean     atEnd = false;
    /**
     * Set when prev() brings offset down to 0; the first non-empty next() clears it.
     */
    private boolean     atStart = true;

    /**
     * With an unknown total, the "show total" button computes the count on demand, shows it once
     * and removes itself. With a known total, it is removed at once. The flag is assigned after
     * the delegated constructor, which therefore still sees the default of true.
     */
    @Deprecated
    public Pager(boolean upperCase, IPager pager, boolean totalKnown) {
        this(upperCase, pager);
        this.totalKnown = totalKnown;
        if (!totalKnown) {
            totalButton.addClickListener(new Button.ClickListener() {

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // If pagedResult is not set yet, computePages fails inside its own try and
                    // total stays 0, so the offset form of the label is shown.
                    computePages();
                    try {
                        if (total > 0) {
                            label.setValue("Page: " + pageNumber + " of " + pageCount + ". " + total + " results.");
                        } else {
                            label.setValue("Page: " + pageNumber + ". Offset: " + offset);
                        }
                    } catch (Exception e) {
                        // the label is informational only; the button is removed regardless
                    }
                    // Removed after its single use; setDisableOnClick has already disabled it for
                    // the click.
                    removeComponent(totalButton);
                }
            });
        } else {
            removeComponent(totalButton);
        }
    }

    /**
     * Builds the bar without a total button and sends the button clicks to next() and prev().
     */
    public Pager(IPager pager, int pageSize) {
        this.pager = pager;
        this.pageSize = pageSize;
        setSpacing(true);
        this.prevButton = new Button("PREVIOUS");
        this.nextButton = new Button("NEXT");
        addComponent(prevButton);
        addComponent(nextButton);
        addComponent(label);
        setComponentAlignment(prevButton, Alignment.BOTTOM_LEFT);
        setComponentAlignment(nextButton, Alignment.BOTTOM_LEFT);
        nextButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                next();
            }
        });

        prevButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                prev();
            }
        });

    }

    /**
     * Example: with pageSize 10, three non-empty pages leave pageNumber 3 and offset 30. An empty
     * list only sets atEnd and keeps both counters, but it is still passed to update. Exceptions
     * are logged and end the call.
     */
    public void next() {
        if (busy.get()) {
            Notification.show("Get next in progress", Notification.Type.WARNING_MESSAGE);
            return;
        }
        busy.set(true);
        // busy is cleared by hand here because this early return comes before the try, so its
        // finally does not run.
        if (atEnd) {
            busy.set(false);
            Notification.show("Reached end", Notification.Type.WARNING_MESSAGE);
            return;
        }

        try {
            List results = this.pager.next();
            if (results.isEmpty()) {
                atEnd = true;
            } else {
                pageNumber++;
                offset = offset + pageSize;
                atEnd = false;
                atStart = false;
            }
            pager.update(results);
        } catch (Exception e) {
            LogService.log("EXPN.pager.next:" + e.getMessage(), Level.WARNING);
        } finally {
            busy.set(false);
        }
    }

    public void prev() {
        if (busy.get()) {
            Notification.show("Get previous in progress", Notification.Type.WARNING_MESSAGE);
            return;
        }
        busy.set(true);
        if (atStart) {
            busy.set(false);
            Notification.show("Reached start", Notification.Type.WARNING_MESSAGE);
            return;
        }

        try {
            // step back over the current page as well as the one before it
            offset = offset - (pageSize << 1);
            // Example with pageSize 10: offset 30 becomes 10. Offset 20 becomes 0 and sets
            // atStart, so this call still fetches but the next prev() only warns.
            if (offset <= 0) {
                offset = 0;
                atStart = true;
            } else {
                atStart = false;
            }
            // Any step back makes forward paging possible again, so the end flag is dropped.
            atEnd = false;
            List results = pager.previous();
            pager.update(results);
            // The counter moves after update whatever the list holds, and it is clamped at 1, so a
            // call from page 1 stays on page 1.
            pageNumber--;
            if (pageNumber <= 0) {
                pageNumber = 1;
            }
        } catch (Exception e) {
            LogService.log("EXPN.pager.prev:" + e.getMessage(), Level.WARNING);
        } finally {
            busy.set(false);
        }
    }

    /**
     * Ignored while a fetch is running. It leaves pageCount, total and the IPager alone and only
     * rewinds the local counters.
     */
    public void reset() {
        if (!busy.get()) {
            pageNumber = 0;
            offset = 0;
            atStart = true;
            atEnd = false;
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getOffset() {
        return offset;
    }
    /**
     * Ceiling division: total 25 with display count 10 gives 2, and the remainder 5 adds one for
     * 3. Any failure returns early and keeps whatever was already assigned, so total can change
     * while pageCount keeps its old value.
     */
    private void computePages() {
        try {
            total = pagedResult.getTotal();
            pageCount = (int)(total / pagedResult.getDisplayCount());
            if((total % pagedResult.getDisplayCount()) > 0) pageCount++;
        } catch (Exception e) {
            return;
        }

    }
    
    /**
     * The order matters: the counters are reset, next is re-enabled and the totals are computed
     * before the programmatic click. That click then loads the first page through whichever next
     * listener the constructor wired. offset, atStart and atEnd are not touched here.
     */
    public void setPagedResult(IPagedResult pagedResult) {
        try {
            this.pageNumber = 0;
            this.pageCount  = 0;
            this.nextButton.setEnabled(true);
            this.pagedResult = pagedResult;
            if (this.totalKnown) {
                computePages();
            }
            this.nextButton.click();
        } catch (Throwable t) {
            LogService.log("EXPN.pager.setPagedResult:" + t.getMessage(), Level.WARNING);
            t.printStackTrace();
        }
        // When everything fits on one display page, the paging buttons are removed; for example
        // total 8 with display count 10. A total of 0 counts too.
        try {
            if (this.totalKnown) {
                if (total <= pagedResult.getDisplayCount()) {
                    removeComponent(this.prevButton);
                    removeComponent(this.nextButton);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * upperCase only picks the caption style of the three buttons. The label gets a fixed 150px
     * width so the bar does not shift as its text changes.
     */
    @Deprecated
    public Pager(boolean upperCase, IPager pager) {
        this.pager = pager;
        setSpacing(true);
        if (upperCase) {
            this.prevButton = new Button("PREVIOUS");
            this.nextButton = new Button("NEXT");
            this.totalButton = new Button("SHOW TOTAL");
        } else {
            this.prevButton = new Button("Previous");
            this.nextButton = new Button("Next");
            this.totalButton = new Button("Show Total");
        }
        label.setSizeUndefined();
        label.setWidth("150px");
        this.totalButton.setDisableOnClick(true);
        addComponent(prevButton);
        addComponent(nextButton);
        addComponent(totalButton);
        addComponent(label);

        setComponentAlignment(prevButton, Alignment.BOTTOM_LEFT);
        setComponentAlignment(nextButton, Alignment.BOTTOM_LEFT);
        setComponentAlignment(label, Alignment.BOTTOM_LEFT);
        setComponentAlignment(totalButton, Alignment.BOTTOM_LEFT);
        // An empty list disables previous, yet update still receives it and the page counter still
        // drops. Any exception, including a missing pagedResult, disables the button.
        prevButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                try {
                    List results = pagedResult.previous();
                    if (results.isEmpty()) {
                        prevButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                    pager.update(results);
                    pageNumber--;
                    if (pageNumber <= 0) {
                        pageNumber = 1;
                    }

                    try {
                        if (total > 0) {
                            label.setValue("Page: " + pageNumber + " of " + pageCount + ". " + total + " results.");
                        } else {
                            label.setValue("Page: " + pageNumber + ". Offset: " + offset);
                        }
                    } catch (Exception e) {
                        return;
                    }
                } catch (Exception e) {
                    prevButton.setEnabled(false);
                }
            }
        });

        // Only a non-empty list advances the page and re-enables previous. An empty list or any
        // exception disables next until setPagedResult enables it again.
        nextButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                try {
                    List results = pagedResult.next();
                    if (results.isEmpty()) {
                        nextButton.setEnabled(false);
                    } else {
                        pageNumber++;
                        prevButton.setEnabled(true);
                    }
                    pager.update(results);
                    try {
                        if (total > 0) {
                            label.setValue("Page: " + pageNumber + " of " + pageCount + ". " + total + " results.");
                        } else {
                            label.setValue("Page: " + pageNumber + ". Offset: " + offset);
                        }
                    } catch (Exception e) {
                        return;
                    }
                } catch (Exception e) {
                    nextButton.setEnabled(false);
                }

            }
        });
    }

    /**
     * Callback for the IPager mode: next and previous return the adjacent page, and update
     * receives every list those calls return, including empty ones.
     */
    public static interface IPager<T> {
        List<T> next();
        List<T> previous();
        void    update(List<T> results);
        int getTotal();
    }
}
