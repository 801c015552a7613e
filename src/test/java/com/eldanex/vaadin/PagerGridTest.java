/*
 * Tests Pager against a PagedResult of 25 rows in pages of 10. A recording IPager keeps every page
 * handed to update and counts each fetch, so the tests can see when Pager does not call next or
 * previous at either end. It also checks ColumnIntegerComparator's numeric order and how GridView
 * stores rows given as beans or as maps.
 */
package com.eldanex.vaadin;

import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.base.util.NoNextPageException;
import com.eldanex.common.util.ItemBean;
import com.eldanex.persistence.sql.impl.PagedResult;
import com.vaadin.ui.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class PagerGridTest {

	/** Rows "0".."count-1" paged in memory by the persistence layer's PagedResult, as the example pages them. */
	static PagedResult pages(int count, int size) {
		// Row i holds "N" mapped to the text of i, so rows can be checked by number; size is the
		// number of rows per page.
		return new PagedResult(IntStream.range(0, count).mapToObj(i -> Map.of("N", "" + i)).toList(), size);
	}

	/** An IPager over a PagedResult that gives an empty page past either end, recording each update. */
	static class Paging implements Pager.IPager<Map<String, String>> {
		final PagedResult pages;
		final List<List<Map<String, String>>> updates = new ArrayList<>();
		/**
		 * Counts next and previous calls alike.
		 */
		int fetches;

		Paging(PagedResult pages) {
			this.pages = pages;
		}

		@Override
		public List<Map<String, String>> next() {
			fetches++;
			// Running off either end raises NoNextPageException, which is turned into an empty
			// page, so Pager still receives a page.
			try { return pages.next(); } catch (NoNextPageException e) { return List.of(); }
		}

		@Override
		public List<Map<String, String>> previous() {
			fetches++;
			try { return pages.previous(); } catch (NoNextPageException e) { return List.of(); }
		}

		@Override
		public void update(List<Map<String, String>> results) {
			updates.add(results);
		}

		@Override
		public int getTotal() {
			return (int) pages.getTotal();
		}
	}

	@Test
	void pagerStepsAndOffsetsToBothEnds() throws Exception {
		new VaadinMocks().ui();
		Paging paging = new Paging(pages(25, 10));
		Pager pager = new Pager(paging, 10);

		// On the first page prev fetches nothing.
		pager.prev();
		assertEquals(0, paging.fetches, "at the start previous fetches nothing");
		pager.next();
		pager.next();
		pager.next();
		// After three steps the pager is on page 3 with offset 30 (3 pages of 10), and the third
		// update starts at row "20".
		assertEquals(3, pager.getPageNumber());
		assertEquals(30, pager.getOffset());
		assertEquals("20", paging.updates.get(2).get(0).get("N"));

		pager.next();
		// The fourth next fetches the empty page past row 24 and hands it on, but the page number
		// and offset stay at 3 and 30.
		assertTrue(paging.updates.get(3).isEmpty(), "the empty page past the end is still handed on");
		assertEquals(3, pager.getPageNumber());
		assertEquals(30, pager.getOffset());
		pager.next();
		// The fifth next does not fetch at all, so the count stays at the four made so far.
		assertEquals(4, paging.fetches, "at the end next fetches nothing");

		pager.prev();
		assertEquals(2, pager.getPageNumber());
		assertEquals(10, pager.getOffset());
		// Stepping back lands on page 2 with offset 10, and that update starts at row "10".
		assertEquals("10", paging.updates.get(4).get(0).get("N"));
		pager.prev();
		assertEquals(1, pager.getPageNumber());
		assertEquals(0, pager.getOffset());
		pager.prev();
		// Two prevs fetched: 4 + 2 = 6, and the prev on page 1 adds none.
		assertEquals(6, paging.fetches, "back at the start previous fetches nothing");

		pager.next();
		pager.reset();
		pager.prev();
		// The next after 6 makes 7; after reset, prev fetches nothing, so the count stays 7.
		assertEquals(7, paging.fetches, "after a reset previous fetches nothing");
	}

	@Test
	void pagedResultButtons() throws Exception {
		new VaadinMocks().ui();
		Paging paging = new Paging(pages(25, 10));
		Pager pager = new Pager(true, paging, true);
		// Setting the result hands its first page to update at once, as page 1.
		pager.setPagedResult(paging.pages);
		assertEquals(1, pager.getPageNumber());
		assertEquals("0", paging.updates.get(0).get(0).get("N"));

		pager.nextButton.click();
		pager.nextButton.click();
		// The third page holds the last 5 of 25 rows.
		assertEquals(5, paging.updates.get(2).size());
		pager.nextButton.click();
		// One more click past the last page disables next; stepping back re-enables it, and
		// reaching page 1 disables prev.
		assertFalse(pager.nextButton.isEnabled());
		pager.prevButton.click();
		pager.prevButton.click();
		assertTrue(pager.nextButton.isEnabled());
		pager.prevButton.click();
		assertFalse(pager.prevButton.isEnabled());
		assertEquals(1, pager.getPageNumber());

		// A result that fits one page leaves no buttons.
		Pager single = new Pager(true, new Paging(pages(10, 10)), true);
		single.setPagedResult(pages(10, 10));
		// 10 rows at 10 per page is a single page, so no buttons are built.
		assertEquals(0, VaadinMocks.find(single, Button.class).size());
	}

	@Test
	void integerColumnComparator() {
		ColumnIntegerComparator byN = new ColumnIntegerComparator("N");
		Map<String, Object> nine = Map.of("N", "9"), ten = Map.of("N", 10), word = Map.of("N", "abc"), zero = Map.of("N", "0"),
				none = Map.of(), minus = Map.of("N", "-1");
		// The Integer 10 and the text "9" are compared as numbers, so 10 ranks above 9, not below
		// it as text would.
		assertTrue(byN.compare(ten, nine) > 0, "numbers, not text");
		// Text that is not a number compares equal to "0".
		assertEquals(0, byN.compare(word, zero));
		// A row without the column ranks above "-1".
		assertTrue(byN.compare(none, minus) > 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	void gridItemsAsBeansAndMaps() {
		LinkedHashMap<String, String> columns = new LinkedHashMap<>();
		columns.put("Name", "NAME");
		columns.put("Bytes", "SIZE");
		// Each column maps its caption to the key it reads from a row, in insertion order.
		GridView grid = new GridView(columns);

		ItemBean bean = new ItemBean("a.txt", "File");
		bean.setProperty("SIZE", 5L);
		grid.setItemsAsBeans(List.of(bean));
		Map<String, Object> row = (Map<String, Object>) grid.getItems().get(0);
		// A bean's row is its own properties map, not a copy, so the SIZE column reads the Long 5
		// directly.
		assertSame(bean.getProperties(), row, "a bean's row is its own properties");
		assertEquals(5L, grid.getColumn("SIZE").getValueProvider().apply(row));

		Map<String, String> in = new HashMap<>(Map.of("NAME", "b", "SIZE", "7"));
		grid.setItemsAsMap(List.of(in, Map.of("NAME", "c")));
		assertEquals(2, grid.getItems().size(), "the rows are replaced");
		in.put("NAME", "changed");
		row = (Map<String, Object>) grid.getItems().get(0);
		// A map's row is copied, so changing the input map afterwards does not show in the grid.
		assertEquals("b", grid.getColumn("NAME").getValueProvider().apply(row), "a map's row is a copy");
		// A row without the SIZE key gives null in that column.
		assertNull(grid.getColumn("SIZE").getValueProvider().apply((Map<String, Object>) grid.getItems().get(1)));
		// addItem appends to the rows set above, giving three.
		grid.addItem(Map.of("NAME", "d"));
		assertEquals(3, grid.getItems().size());
	}
}
