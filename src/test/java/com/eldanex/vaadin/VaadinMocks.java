/*
 * Builds the Vaadin objects a server-side test needs without a servlet container: a
 * production-mode servlet service, a session that always reports its lock as held, and JDK proxies
 * for the HTTP session, request and response. These proxies read and write this instance's plain
 * maps and lists, so a test sets headers, params or cookies, calls newRequest to make them
 * current, and then inspects httpSession and cookiesSet. Each new instance clears the thread's
 * current instances and registers its own, so only the latest mocks are current; attach and ui
 * make a UI current on that session, while proxy and find are static helpers.
 */
package com.eldanex.vaadin;

import com.vaadin.server.ClientConnector;
import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletRequest;
import com.vaadin.server.VaadinServletResponse;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.util.CurrentInstance;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A Vaadin service, session, UI, request and response made by hand for server-side tests.
 */
public final class VaadinMocks {
	/** CurrentInstance keeps only weak references: the latest mocks and their UI stay reachable from here. */
	private static VaadinMocks latest;
	/**
	 * Strong reference to the attached UI, which together with latest keeps it from being
	 * collected.
	 */
	private UI ui;
	final VaadinServletService service;
	final VaadinSession session;
	/**
	 * Attribute store behind every HttpSession proxy; each newRequest makes a new proxy over this
	 * same map, so attributes persist from one request to the next.
	 */
	final Map<String, Object> httpSession = new HashMap<>();
	final Map<String, String> headers = new HashMap<>();
	final Map<String, String[]> params = new HashMap<>();
	/**
	 * Stays null until a test sets it, and getCookies then returns null, just as for a request
	 * that carries no cookies.
	 */
	Cookie[] cookies;
	/**
	 * Every cookie given to addCookie on any response this instance made, in call order.
	 */
	final List<Cookie> cookiesSet = new ArrayList<>();
	VaadinServletRequest request;

	VaadinMocks() throws Exception {
		// Drops the current request, response, UI and session left on this thread by an earlier
		// test.
		CurrentInstance.clearAll();
		latest = this;
		Properties config = new Properties();
		config.setProperty("productionMode", "true");
		service = new VaadinServletService(new VaadinServlet(), new DefaultDeploymentConfiguration(VaadinServlet.class, config));
		VaadinService.setCurrent(service);
		session = new VaadinSession(service) {
			private int connectorIds;

			// Vaadin checks that the session lock is held when state changes; these tests never
			// lock, so the lock is reported as always held.
			@Override
			public boolean hasLock() {
				return true;
			}

			// Ids count up from 1 within this session: the first connector gets "1", the next "2".
			@Override
			public String createConnectorId(ClientConnector connector) {
				return Integer.toString(++connectorIds);
			}
		};
		VaadinSession.setCurrent(session);
		// A request and response are current from the start; tests that set headers later call
		// newRequest again to pick them up.
		newRequest();
	}

	/** A new current request (with the headers, parameters and cookies as they stand now) and response. */
	VaadinServletRequest newRequest() {
		// Only attribute reads and writes are answered; any other session call gets null, or false
		// or zero for a primitive result.
		HttpSession http = (HttpSession) proxy(HttpSession.class, (name, args) -> switch (name) {
			case "getAttribute" -> httpSession.get(args[0]);
			case "setAttribute" -> httpSession.put((String) args[0], args[1]);
			default -> null;
		});
		request = new VaadinServletRequest((HttpServletRequest) proxy(HttpServletRequest.class, (name, args) -> switch (name) {
			case "getSession" -> http;
			case "getHeader" -> headers.get(args[0]);
			// getParameter gives the first of the values, so a with 1 and 2 answers 1; the
			// parameter map is a read-only view of params, so later changes show through.
			case "getParameter" -> params.containsKey(args[0]) ? params.get(args[0])[0] : null;
			case "getParameterMap" -> Collections.unmodifiableMap(params);
			case "getCookies" -> cookies;
			default -> null;
		}), service);
		CurrentInstance.set(VaadinRequest.class, request);
		// addCookie is void, so the proxy discards the result of adding to the list.
		CurrentInstance.set(VaadinResponse.class, new VaadinServletResponse((HttpServletResponse) proxy(HttpServletResponse.class,
				(name, args) -> name.equals("addCookie") ? cookiesSet.add((Cookie) args[0]) : null), service));
		return request;
	}

	/** Attaches the UI to the session and makes it the current one. */
	<T extends UI> T attach(T ui) {
		// The session is set before the UI becomes current.
		ui.setSession(session);
		UI.setCurrent(ui);
		this.ui = ui;
		return ui;
	}

	UI ui() {
		// ui() does not call doInit, so this init and its layout run only if a test calls doInit
		// itself.
		return attach(new UI() {
			@Override
			protected void init(VaadinRequest request) {
				setContent(new VerticalLayout());
			}
		});
	}

	/** An implementation of the interface whose calls go to the handler by method name. */
	static Object proxy(Class<?> type, java.util.function.BiFunction<String, Object[], Object> handler) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			// hashCode and equals use identity so a proxy can sit in hash-based collections; all
			// other calls, toString included, go to the handler.
			if (m.getName().equals("hashCode")) return System.identityHashCode(p);
			if (m.getName().equals("equals")) return p == args[0];
			Object result = handler.apply(m.getName(), args);
			Class<?> r = m.getReturnType();
			// A void call returns null; a boolean call returns false unless the handler gave a
			// Boolean; an int call with no answer returns 0 and a long call 0L.
			if (r == void.class) return null;
			if (r == boolean.class) return result instanceof Boolean ? result : false;
			if (r.isPrimitive() && result == null) return r == long.class ? 0L : 0;
			return result;
		});
	}

	/** The components of the given type found below the container, depth first. */
	public static <T extends Component> List<T> find(HasComponents container, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Iteration reaches only direct children; the recursion goes deeper, and a match that is
		// itself a container comes before the matches inside it.
		for (Component c : container) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof HasComponents) found.addAll(find((HasComponents) c, type));
		}
		return found;
	}
}
