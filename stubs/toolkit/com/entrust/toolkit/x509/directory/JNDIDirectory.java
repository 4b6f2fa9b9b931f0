/*
 * Stand-in for the toolkit's JNDIDirectory (the licensed toolkit replaces stubs/toolkit): an LDAP
 * directory reached through JNDI.
 */
package com.entrust.toolkit.x509.directory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class JNDIDirectory {
    private final String i_strUrl;
    private int i_iConnectionTimeout = 30000;
    private int i_iSoConnectionTimeout = 240000;
    private int i_iSearchTimeout = 45000;
    private DirContext i_context = null;

    public JNDIDirectory(String strHost, int iPort) {
        this("ldap://" + strHost + ":" + iPort);
    }

    public JNDIDirectory(String strUrl) {
        i_strUrl = strUrl;
    }

    public String getURL() { return i_strUrl; }
    public int getConnectionTimeout() { return i_iConnectionTimeout; }
    public void setConnectionTimeout(int iTimeout) { i_iConnectionTimeout = iTimeout; }
    public int getSoConnectionTimeout() { return i_iSoConnectionTimeout; }
    public void setSoConnectionTimeout(int iTimeout) { i_iSoConnectionTimeout = iTimeout; }
    public int getSearchTimeout() { return i_iSearchTimeout; }
    public void setSearchTimeout(int iTimeout) { i_iSearchTimeout = iTimeout; }

    private DirContext open() throws NamingException {
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, i_strUrl);
        env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(i_iConnectionTimeout));
        env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(i_iSoConnectionTimeout));
        return new InitialDirContext(env);
    }

    public synchronized void connect() throws NamingException {
        close();
        i_context = open();
    }

    /** Really connects: true when the directory answers a read of its root entry. */
    public boolean isAvailable() {
        try {
            DirContext context = open();
            context.getAttributes("", new String[] {"objectClass"});
            context.close();
            return true;
        } catch (NamingException e) {
            return false;
        }
    }

    public synchronized void close() {
        if (i_context != null) {
            try {
                i_context.close();
            } catch (NamingException e) {
                // already gone
            }
            i_context = null;
        }
    }

    /** Subtree search under strBase. */
    public synchronized NamingEnumeration<SearchResult> Search(String strBase, String strFilter) throws NamingException {
        if (i_context == null) {
            connect();
        }
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setTimeLimit(i_iSearchTimeout);
        return i_context.search(strBase, strFilter, controls);
    }

    /** The attributes of one entry (stand-in's own, for the revocation store). */
    public synchronized Attributes getAttributes(String strDn, String[] saIds) throws NamingException {
        if (i_context == null) {
            connect();
        }
        return i_context.getAttributes(strDn, saIds);
    }
}
