package com.eldanex.vaadin;

import com.eldanex.base.util.StringUtil;
import com.eldanex.common.user.AccountBean;
import com.eldanex.common.util.RegEx;
import com.eldanex.common.util.WebUtil;
import com.vaadin.server.CustomizedSystemMessages;
import com.vaadin.server.DefaultErrorHandler;
import com.vaadin.server.ErrorEvent;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.FileResource;
import com.vaadin.server.Page;
import com.vaadin.server.SystemMessages;
import com.vaadin.server.SystemMessagesInfo;
import com.vaadin.server.SystemMessagesProvider;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.WrappedSession;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

/**
 * The App class extends Vaadin's <code>UI</code> class and implements
 * {@link IWebApp} to marry the features of Vaadin to the RCommon
 * application concept.
 * 
 * An <code>App</code> is the entry point to a Vaadin application that
 * we are deploying within RCommon.  The application will be deployed
 * with default methods for signing in, signing out, etc.  The application
 * will not be deployed with default components for navigation, providing a
 * clean slate for whatever App we would like to roll out.
 */
public abstract class VaadinApp8 extends UI implements IWebApp {

    protected String applicationName;
    protected String theme;
    protected String windowTitle;
    protected String cssContainer;
    /**
     * Placeholder until init replaces it with the visitor's address.
     */
    public String userIPAddress = "1.1.1.1";
    /** Visitor's User Agent */
    private String visitorUA = null;
    /** Referer of the Visitor */
    private String referer = null;
    /** Determines whether visitor accepted cookies */
    private boolean cookiesAllowed = true;

    protected boolean requiresAuth;
    protected boolean isSignedIn = false;
    private AbstractComponentContainer appContainer;

    /**
     * Every visitor starts as the guest account until a sign-in succeeds.
     */
    protected AccountBean user = new AccountBean("guest", "guest");

    //  A hack to remove annoying default system messages.
    static CustomizedSystemMessages systemMessages;

    /** Spinner to appear when some action is begin perfomed */
    private ProgressBar spinner = new ProgressBar();

    private LoginForm loginForm;

    /** Regular expression pattern for common mobile device parameters */
    private static Pattern mobilePattern;

    /**
     * Override this to create the container that holds the application's content.
     * @return the app container, or null if it cannot be created
     */
    public abstract AbstractComponentContainer getAppContainer();

    /**
     * Override this to create any resources that the app will load.
     * This is invoked before the app container is set as the content.
     */
    public abstract void load();

    /**
     * Override this to close and clean up any resources being used by the
     * application.
     */
    public abstract void closeApp();

    /**
     * Authenticates the user with the provided credentials
     * @param username
     * @param password
     * @throws Exception if the authentication fails
     */
    protected abstract void authenticate(String username, String password)
            throws Exception;


    /** Called when the loginForm is loaded
     *
     * @param loginForm the {@link LoginForm} created by the application.
     */
    public abstract void onLoginFormLoaded(AbstractLayout loginForm);

    /**
     * Creates an <code>RCommonApp</code> instance.  Override this with a simple
     * constructor that calls super with the proper App attributes.
     * @param applicationName
     * @param theme
     * @param windowTitle
     * @param cssContainer an id for the <code>div</code> that will
     *              contain the application or null if the App should
     *              fill the browser page.
     * @param requiresAuth true if the application requires authentication.
     */
    public VaadinApp8(String applicationName, String theme, String windowTitle,
                 String cssContainer,
                 boolean requiresAuth) {
        this.applicationName = applicationName;
        this.theme = theme;
        this.windowTitle = windowTitle;
        this.cssContainer = cssContainer;
        this.requiresAuth = requiresAuth;

        // The static block has already set systemMessagesProvider by now. This needs a current
        // VaadinService, so the app must be constructed while one is active.
        disableSystemMessages();

        // Style the spinner to display only a small arc
        spinner.addStyleName("b-spinner");
    }


    /**
     * Initializes the UI: stores visitor information in the session, collects
     * the parameters and shows either the login form or the app.
     */
    @Override
    public void init(VaadinRequest request)
    {
        setTheme(theme);

        addStyleName(cssContainer);

        try {
            WrappedSession session = request.getWrappedSession();
            // Save Global User Attributes that are used for not only clients, but server side too.
            //
            if (request.getHeader("X-Forwarded-For") != null) {
                // The header value is stored whole. Behind several proxies it can hold a
                // comma-separated list of addresses.
                userIPAddress = request.getHeader("X-Forwarded-For");
            }
            else {
                userIPAddress = Page.getCurrent().getWebBrowser().getAddress();
            }

            // Falls back to the loopback address so later session and UUID code never sees null.
            if (userIPAddress == null) {
                userIPAddress = "127.0.0.1";
            }

            // Remove special characters
            userIPAddress = (StringUtil.removeInvalidChars(userIPAddress));

            session.setAttribute(IWebApp.VISITOR.IP.toString(), userIPAddress);
            // extract user agent & Save the user agent of the Visitor to the session
            visitorUA = request.getHeader("User-Agent");
            if (visitorUA == null) {
                visitorUA = "Unknown UA";
            }

            session.setAttribute(IWebApp.VISITOR.UA.toString(), visitorUA);
            // collect referral page via utm_referrer or referer
            Map<String, Collection<String>> params;

            // The parameter map is kept per application name in the HTTP session. Visitor setup
            // (referrer, cookie, UID) therefore runs only for the first UI of a session; later UIs
            // reuse the map.
            if ((params = (Map)session.getAttribute(applicationName + "-params")) == null) {
                // Searches for either "referer" or "Referer", depending on the Browser
                params = new TreeMap<String, Collection<String>>();
                session.setAttribute(applicationName + "-params", params);
                // Collected here already, so that utm_referrer and ref below can be found.
                collectParams(request, params);

                if (params.containsKey("utm_referrer")) {
                    try {
                        referer = (params.get("utm_referrer").iterator().next());
                    }
                    catch(Exception ex) {
                    }
                }
                else {
                    if (getParamFirstValue("ref") == null) {
                        referer = request.getHeader("referer");
                        if (referer == null || referer.isEmpty()) {
                            referer = request.getHeader("Referer");
                        }
                    }
                }

                // Without a header referrer, the "ref" parameter is stored instead. That value may
                // be null.
                if (referer != null) {
                    referer = WebUtil.extractReferer(referer);
                    session.setAttribute(IWebApp.VISITOR.REFERER.toString(), referer);
                }
                else {
                    // Try to use the 'ref' parameter to obtain the referer
                    session.setAttribute(IWebApp.VISITOR.REFERER.toString(), getParamFirstValue("ref"));
                }

                // Test whether cookies are supported or not
                String uid = getVisitorID();

                // True only when the browser sent a vuid cookie with this request, meaning it kept
                // one from an earlier response.
                cookiesAllowed = (getCookie("vuid") != null);

                // Create persistent UUID to identify visitor after the sessionID changes
                if (!cookiesAllowed) {
                    try {
                        // The UUID comes from getVisitorID: the existing cookie, or a name-based
                        // UUID from IP and user agent.
                        setCookie("vuid", uid);
                    }
                    catch(Exception ex) {
                        // try generating a random UUID instead
                        uid = java.util.UUID.randomUUID().toString();
                        setCookie("vuid", uid);
                    }
                }

                // Test again
                cookiesAllowed = (getCookie("vuid") != null);

                // Save UID
                session.setAttribute(IWebApp.VISITOR.UID.toString(), uid);
                // Stored as a Boolean object in the session.
                session.setAttribute(IWebApp.VISITOR.COOKIESALLOWED.toString(), cookiesAllowed);
            }
            else {
                // Retrieve List of Parameters
                params = (Map)session.getAttribute(applicationName + "-params");
            }

            // collect params
            collectParams(request, params);
        }
        catch(Exception ex) {
            // Any failure in visitor setup is printed and init continues, so the error handler and
            // content are still set.
            ex.printStackTrace();
        }

        setErrorHandler(new DefaultErrorHandler() {
                    @Override
                    public void error(com.vaadin.server.ErrorEvent event) {
                        StringBuilder errMsg = new StringBuilder();

                        errMsg.append("!!!EXPN.app:").append(applicationName)
                                .append(new StringBuilder(", window:").append(windowTitle).toString()).append(", ");

                        Throwable e = event.getThrowable();
                        while( e != null ) {
                            errMsg.append(e.getClass().getName()).append(", ");
                            e = e.getCause();
                        }
                        // super.error is never called, so Vaadin's default error indication does
                        // not happen; the trace is only printed.
                        event.getThrowable().printStackTrace();
                    }
                });


        // The login form is shown only when authentication is required and nobody has signed in
        // yet.
        if (requiresAuth && !isSignedIn()) {
            showLoginForm();
        }
        else {
            loadApp();
        }
    }

    /**
     * Disables the warning messages that Vaadin displays to the user when there
     * is some kind of error, like when the session expires on the server.
     */
    //
    //  This is one way to disable default messages.  There are probably others.
    //
    public void disableSystemMessages() {
        VaadinService.getCurrent().setSystemMessagesProvider(systemMessagesProvider);
    }


    @Override
    public boolean isSignedIn() {
        return isSignedIn;
    }

    protected void showLoginForm()
    {
        // A failed authenticate is swallowed and resets the user to guest. loadApp runs only after
        // success.
        loginForm = new LoginForm(this, new ILogin() {
                    @Override
                    public void authenticate(String username, String password) throws Exception {
                        try {
                            VaadinApp8.this.authenticate(username, password);
                            isSignedIn = true;
                            user = new AccountBean(username, password);
                            loadApp();
                        }
                        catch(Exception ae) {
                            isSignedIn = false;
                            user = new AccountBean("guest", "guest");
                        }
                    }
                });

        Panel loginPanel = new Panel();
        loginPanel.setWidth("600px");
        loginPanel.setContent(loginForm);

        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.setSpacing(false);
        verticalLayout.setSizeFull();
        verticalLayout.addComponent(loginPanel);
        verticalLayout.setComponentAlignment(loginPanel, Alignment.TOP_CENTER);
        this.setContent(verticalLayout);

        // Called after the form is on screen, so subclasses can modify the laid-out form.
        onLoginFormLoaded(loginForm);
    }

    protected LoginForm getLoginForm() {
        return this.loginForm;
    }

    protected void loadApp() {
        // With a null container the current content (e.g. the login form) stays. load() runs
        // before setContent; if it throws, the content is not replaced and the error is shown.
        appContainer = getAppContainer();
        if (appContainer != null) {
            try {
                load();
                setContent(appContainer);
            }
            catch(Exception ex) {
                Notification.show("Failed to load " + applicationName + " because " + ex.getMessage(), Notification.Type.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Collect the application's input parameters.
     *
     * @param request the request that invoked the method.
     * @param params the map to hold the parameter values.
     */
    private void collectParams(VaadinRequest request, Map<String, Collection<String>> params) {
        /*
        *	Associate any url input parameters with the application,
        *	then any buffered request parameters.
        */
        try {
            // Order matters because later puts replace earlier keys. Page URL parameters come
            // first, then request parameters, then referrer parameters, then DOMAIN and URL.
            params.putAll(WebUtil.extractURLParameters(getPage().getLocation().toString()));

            Map<String, String[]> aMap = request.getParameterMap();
            Iterator<String> keys = aMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // A HashSet drops duplicate values and their order.
                params.put(key, new HashSet(Arrays.asList(aMap.get(key))));
            }
        }
        catch(Exception ex) {
        }
        /*
        * Look for referal parameters
         */
        try {
            params.putAll(WebUtil.extractURLParameters(request.getHeader("referer")));
        }
        catch(Exception ex) {
        }


        try {
            Collection<String> domains = new HashSet();
            domains.add(WebUtil.extractDomainName(getCurrentURL()));
            params.put(IWebApp.PAGE.DOMAIN.name(), domains);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            Collection<String> urls = new HashSet();
            urls.add(getCurrentURL());
            params.put(IWebApp.PAGE.URL.name(), urls);
        }
        catch (Exception e) {}
    }

    public Map getParams() {
        // Passing false never creates a session. If none exists, the null session makes this
        // throw.
        Map<String, Collection<String>> params = (Map)VaadinService.getCurrentRequest().getWrappedSession(false).getAttribute(applicationName + "-params");
        return params;
    }

    @Override
    public Collection<String> getParam(String name) {
        try {
            Map<String, Collection<String>> params = (Map)VaadinService.getCurrentRequest().getWrappedSession(false).getAttribute(applicationName + "-params");
            return params.get(name);
        }
        catch(Exception ex) {
            return null;
        }
    }

    @Override
    public String getParamFirstValue(String name) {
        try {
            Map<String, Collection<String>> params = (Map)VaadinService.getCurrentRequest().getWrappedSession(false).getAttribute(applicationName + "-params");
            // Null when the key is absent or its collection is empty. With several values, "first"
            // is whatever the set iterates first.
            return params.get(name).iterator().next();
        }
        catch(Exception ex) {
            return null;
        }
    }

    public int getSessionTimeOut() {
        try {
            WrappedSession session = VaadinService.getCurrentRequest().getWrappedSession();
            return session.getMaxInactiveInterval();
        }
        catch(Exception ex) {
            // Returns 1 when there is no current request or session.
            return 1;
        }
    }


    @Override
    public UI getApplication() {
        return this;
    }

    @Override
    public boolean hasHTML5DnD() {
        try {
            // Only a user agent matching the mobile pattern disables drag and drop. If the check
            // throws, the result is still true.
            if(!RegEx.containsPattern(getVisitorUA(), mobilePattern)) {
                return true;
            }
            return false;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public String getUserIPAddress() {
        try {
            return this.userIPAddress;
        }
        catch(Exception ex) {
            return Page.getCurrent().getWebBrowser().getAddress();
        }
    }

    @Override
    public String getVisitorUA() {
        try {
            return this.visitorUA;
        }
        catch(Exception ex) {
            return null;
        }
    }

    @Override
    public String getVisitorID() {
        String UID;

        try {
            UID = getCookie("vuid");

            if (UID == null) {
                try {
                    // nameUUIDFromBytes is deterministic: the same IP and user-agent string always
                    // give the same id. getBytes uses the platform default charset.
                    UID = java.util.UUID.nameUUIDFromBytes((userIPAddress + visitorUA).getBytes()).toString();

                }
                catch(Exception ex) {
                    UID = java.util.UUID.randomUUID().toString();
                }
            }
        }
        catch(Exception ex) {
            UID = java.util.UUID.randomUUID().toString();
        }

        return UID;
    }

    @Override
    public String getReferer() {
        try {
            return this.referer;
        }
        catch(Exception ex) {
            return null;
        }
    }

    public boolean isCookieSupported() {
        if (getCookie("vuid") == null) {
            try {
                VaadinRequest req = VaadinService.getCurrentRequest();
                String visitorUA = req.getHeader("User-Agent");
                final String userIPAddress = getUserIPAddress();

                // Same IP plus user-agent derivation as getVisitorID.
                setCookie("vuid", java.util.UUID.nameUUIDFromBytes((userIPAddress + visitorUA).getBytes()).toString());
            }
            catch(Exception ex) {
                setCookie("vuid", java.util.UUID.randomUUID().toString());
            }
        }

        if(getCookie("vuid") != null) {
            return true;
        }
          return false;
    }

    @Override
    public void setCookie(String key, String value) {
        try {
            Cookie cookie = new Cookie(key, value);
            // The age is in seconds: 1471228928 s is about 46 years at 365 days each.
            cookie.setMaxAge(1471228928);
            // Set the path to root.
            cookie.setPath("/");
            VaadinService.getCurrentResponse().addCookie(cookie);
        }
        catch(Exception ex) {
        }

        return;
    }

    @Override
    public String getCookie(String key) {
        try {
            Cookie[] cookies = VaadinService.getCurrentRequest().getCookies();
            String value = null;

            // getCookies returns null when the request has no cookies. The resulting exception
            // makes this method return null.
            for (int i = 0; i < cookies.length; i++) {
                if (key.equals(cookies[i].getName())) {
                    value = cookies[i].getValue();
                    break;
                }
            }

            return value;
        }
        catch(Exception ex) {
            return null;
        }
    }

    // Session Attributes Storage
    private Map<String,Object> sessionAttributes = new HashMap<String,Object>();

    @Override
    public Object getSessionAttribute(String key) {
        return sessionAttributes.get(key);
    }

    @Override
    public String getApplicationName() {
        return applicationName;
    }

    @Override
    public String getCurrentURL() {
        return getPage().getLocation().toString();
    }
    /**
     * Get the domain name of the running application.  It will retrieve
     * the named from a parameter with key "Domain"
     * @return String Domain name or null if it cannot be determined
     */
    @Override
    public String getDomain() {
        return getParamFirstValue(IWebApp.PAGE.DOMAIN.name());
    }


    /**
     * Opens a file using the browser.
     * @param file the file to be opened
     */
    @Override
    public void openFile(File file) {
        Notification.show("Please ensure that pop-ups are enabled. File will open in a new window.");

        FileResource res = new FileResource(file);
        res.setCacheTime(-1);
        Page.getCurrent().open(res, "_blank", true);
    }

    /**
     * Opens a given URL in the browser.  The destination is a
     * "_blank" target.
     * @param url the URL to open
     */
    @Override
    public void openPage(String url) {
        openPage(url, "_blank");
    }

    /**
     * Opens a given URL in the browser.
     * @param url the URL to open
     * @param target the name of the <frame> target into which to display the resource
     */
    @Override
    public void openPage(String url, String target) {
        try {
            Page.getCurrent().open(new ExternalResource(url), target, true);
        }
        catch(Exception ex) {
        }
    }

    /**
     * Get the session id of the running application.
     * @return String sessionId
     */
    public String getSessionId() {
        return VaadinService.getCurrentRequest().getWrappedSession().getId();
    }

    /**
     * Checks if a window is open.
     * @param windowId the id of the window.  Windows in Vaadin are used as sub-windows.
     * @return true if the window exists.
     */
    protected boolean isWindowOpen(String windowId) {
        boolean found=false;
        try {
            Collection<Window> windows = UI.getCurrent().getWindows();
            Iterator<Window> it = windows.iterator();

            while(it.hasNext()) {
                Window w = it.next();
                // The match is case-insensitive against the window's component id, not its
                // caption. A window with no id does not match.
                if(windowId.equalsIgnoreCase(w.getId())) {
                    found = true;
                    break;
                }
            }

        }
        catch(Throwable t) {
            return false;
        }
        return found;
    }

    @Override
    public void printSessionSize() {
        printObjectSize("app", this);
        // Serialization failures are ignored, so an unserializable object simply prints nothing.
        printObjectSize("session", VaadinService.getCurrentRequest().getWrappedSession());
    }

    private static void printObjectSize(String name, Object object) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Reports the length of the Java-serialized form, not memory in use.
            System.out.println(name + " size:" + baos.size() + " bytes.");
        }
        catch(Exception ex) {
           // ignore
        }
    }

    @Override
    public AccountBean getCurrentUser() {
        return this.user;
    }


    static {
        systemMessages = new CustomizedSystemMessages();

        systemMessages.setAuthenticationErrorNotificationEnabled(false);
        systemMessages.setCommunicationErrorNotificationEnabled(false);
        systemMessages.setInternalErrorNotificationEnabled(false);
        systemMessages.setSessionExpiredNotificationEnabled(false);

        // The field is declared below without an initializer, so this assignment stands. Giving it
        // an initializer would overwrite it, since static code runs in text order.
        systemMessagesProvider =
                new SystemMessagesProvider() {
                    @Override
                    public final SystemMessages getSystemMessages(
                            SystemMessagesInfo systemMessagesInfo) {
                        return systemMessages;
                    }
                };

        mobilePattern = RegEx.createPattern(
                "mobile|phone|midp|android|iPhone");

    }

    // Disables the annoying default error messages from Vaadin.
    private static SystemMessagesProvider systemMessagesProvider;


    /**
     * Set a session specific attribute where key is the attribute name and
     * value the attribute value
     *
     * @param key   The name of the attribute
     * @param value The value of the attribute
     */
    @Override
    public void setSessionAttribute(String key, Object value) {
        // A null value removes the key, so get returns null either way.
        if (value == null) {
            this.sessionAttributes.remove(key);
            return;
        }

        this.sessionAttributes.put(key, value);
    }

    @Override
    public void logout(String redirectURL) {
        // App resources are released before the Vaadin session closes. Failures in closing or
        // redirecting are ignored.
        closeApp();

        // Invalidate the session
        try {
            getUI().getSession().close();
        }
        catch(Exception ex) {
        }

        if(redirectURL != null) {
            // redirect to home page
            try {
                openPage(redirectURL);
            }
            catch(Exception ex) {
            }
        }
    }

    @Override
    public void showSpinner() {
        // Without an app container (e.g. while the login form shows) the spinner is never
        // displayed. It is appended at the end of the container.
        if (appContainer != null) {
            spinner.setIndeterminate(true);
            spinner.setVisible(true);
            appContainer.addComponent(spinner);
        }
    }

    @Override
    public void hideSpinner() {
        if (appContainer != null) {
            spinner.setIndeterminate(false);
            spinner.setVisible(false);
            appContainer.removeComponent(spinner);
        }
    }

}
