/*
 * Holds a client's settings: an optional account, the scopes asked for directly, extra scopes per
 * API, the caller's package and class names, a sign-in mode and a session id that can be set after
 * construction. The constructor merges the direct scopes with every per-API scope set into a
 * second unmodifiable set, so callers can read either the direct set or the combined set. The
 * nested builder gathers values through chained setters and passes them to the constructor. The
 * other nested class carries the scope set of one API, which the merge reads.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import unnamed.ScopeList;
import unnamed.SignInMode;

public final class FF0PfmuSY3Yona8AmaMoN {

    private final Account CgmUTnvoZcduHbZhJ7LHRScKDG5Ul;
    /**
     * Direct scopes only, without the per-API additions.
     */
    private final Set<Scope> LlJiODZO5UsuilPKJX6sz6rT;
    /**
     * Union of the direct scopes and every per-API scope set, as computed once in the constructor.
     */
    private final Set<Scope> HkyVDJY3pziChmje0CjtYh3acz;
    private final Map<com.google.android.gms.common.api.Api<?>, xjLokGA3pyRN8> aJh1VXsKYdvOweKRmH57QbOhkws;
    private final String kdTXtlkTTtqMu0oKfrUXEuH71YP;
    private final String Kr6t8KQIcsGJ8ABtIBQnmXGY;
    private final SignInMode NOmZ42kjj4Nf56e7Tdr3jOoiX;
    /**
     * The only field that can change after construction, through the one-argument setter; it stays
     * null until that setter is called.
     */
    private Integer dvBKYTxscRbWB9K;

    public FF0PfmuSY3Yona8AmaMoN(final Account account, final Set<Scope> scopes, final Map<com.google.android.gms.common.api.Api<?>, xjLokGA3pyRN8> apiSettings,
                          final int gravityForPopups, final View connection, final String realClientPackageName,
                          final String realClientClassName, final SignInMode signInMode, boolean checkAccess) {
        this.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul = account;
        // A null set becomes the empty set. Otherwise a read-only view of the caller's set is
        // stored, so later changes to that set show here, but the combined set built below is a
        // copy and does not follow them.
        this.LlJiODZO5UsuilPKJX6sz6rT = scopes == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(scopes);
        // A null map becomes the empty map; a non-null map is stored as given.
        this.aJh1VXsKYdvOweKRmH57QbOhkws = apiSettings == null ? Collections.EMPTY_MAP : apiSettings;
        this.kdTXtlkTTtqMu0oKfrUXEuH71YP = realClientPackageName;
        this.Kr6t8KQIcsGJ8ABtIBQnmXGY = realClientClassName;
        this.NOmZ42kjj4Nf56e7Tdr3jOoiX = signInMode;
        Set<Scope> allScopes = new HashSet(this.LlJiODZO5UsuilPKJX6sz6rT);

        // Every map value and its scope set must be non-null, or addAll fails. For example, direct
        // {a}, one API with {b, c} and another with {c} give the combined set {a, b, c}, because
        // the HashSet drops duplicates.
        for (xjLokGA3pyRN8 ss : this.aJh1VXsKYdvOweKRmH57QbOhkws.values()) {
            allScopes.addAll(ss.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul);
        }

        this.HkyVDJY3pziChmje0CjtYh3acz = Collections.unmodifiableSet(allScopes);
    }

    @Nullable
    public final Account CgmUTnvoZcduHbZhJ7LHRScKDG5Ul() {
        return CgmUTnvoZcduHbZhJ7LHRScKDG5Ul;
    }

    /**
     * Returns the combined set, not the direct scopes.
     */
    public final Set<Scope> HkyVDJY3pziChmje0CjtYh3acz() {
        return HkyVDJY3pziChmje0CjtYh3acz;
    }

    /**
     * Returns the client package name.
     */
    @Nullable
    public final String Kr6t8KQIcsGJ8ABtIBQnmXGY() {
        return kdTXtlkTTtqMu0oKfrUXEuH71YP;
    }

    // Falls back to a placeholder account when none was set.
    public final Account LlJiODZO5UsuilPKJX6sz6rT() {
        // When no account is stored, each call builds a fresh Account object with the same name
        // and type.
        return CgmUTnvoZcduHbZhJ7LHRScKDG5Ul != null ? CgmUTnvoZcduHbZhJ7LHRScKDG5Ul : new Account("<<default account>>", "com.google");
    }

    /**
     * Returns only the directly requested scopes.
     */
    public final Set<Scope> NOmZ42kjj4Nf56e7Tdr3jOoiX() {
        return LlJiODZO5UsuilPKJX6sz6rT;
    }

    @Nullable
    public final Integer aJh1VXsKYdvOweKRmH57QbOhkws() {
        return dvBKYTxscRbWB9K;
    }

    @Nullable
    public final SignInMode dvBKYTxscRbWB9K() {
        return NOmZ42kjj4Nf56e7Tdr3jOoiX;
    }

    /**
     * Returns the client class name.
     */
    @Nullable
    public final String kdTXtlkTTtqMu0oKfrUXEuH71YP() {
        return Kr6t8KQIcsGJ8ABtIBQnmXGY;
    }

    /**
     * A null value is accepted and clears the session id.
     */
    public final void CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(final Integer sessionId) {
        this.dvBKYTxscRbWB9K = sessionId;
    }

    /**
     * Each setter returns the builder, so calls chain, and the no-argument method builds the
     * result. Fields with no setter shown reach the constructor at their defaults.
     */
    public static final class ycjxpwS3N2P4cnq442Vb {
        private Account CgmUTnvoZcduHbZhJ7LHRScKDG5Ul;
        private ScopeList<Scope> LlJiODZO5UsuilPKJX6sz6rT;
        private Map<com.google.android.gms.common.api.Api<?>, xjLokGA3pyRN8> HkyVDJY3pziChmje0CjtYh3acz;
        /**
         * The popup gravity starts at 0 when not set.
         */
        private int aJh1VXsKYdvOweKRmH57QbOhkws = 0;
        private View kdTXtlkTTtqMu0oKfrUXEuH71YP;
        private String Kr6t8KQIcsGJ8ABtIBQnmXGY;
        private String NOmZ42kjj4Nf56e7Tdr3jOoiX;
        /**
         * The sign-in mode defaults to DEFAULT when not set.
         */
        private SignInMode dvBKYTxscRbWB9K = SignInMode.DEFAULT;
        private boolean AenjRptSCk12;

        public final ycjxpwS3N2P4cnq442Vb CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(final Account account) {
            this.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul = account;
            return this;
        }

        public final ycjxpwS3N2P4cnq442Vb LlJiODZO5UsuilPKJX6sz6rT(String realClientPackageName) {
            this.Kr6t8KQIcsGJ8ABtIBQnmXGY = realClientPackageName;
            return this;
        }

        /**
         * The scope list is created on the first call, and later calls add to it rather than
         * replacing it.
         */
        public final ycjxpwS3N2P4cnq442Vb CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(Collection<Scope> scopes) {
            if(this.LlJiODZO5UsuilPKJX6sz6rT == null) {
                this.LlJiODZO5UsuilPKJX6sz6rT = new ScopeList();
            }

            this.LlJiODZO5UsuilPKJX6sz6rT.addAll(scopes);
            return this;
        }

        public final ycjxpwS3N2P4cnq442Vb CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(String realClientClassName) {
            this.NOmZ42kjj4Nf56e7Tdr3jOoiX = realClientClassName;
            return this;
        }

        public final FF0PfmuSY3Yona8AmaMoN CgmUTnvoZcduHbZhJ7LHRScKDG5Ul() {
            // The built object keeps a read-only view of this builder's scope list, so scopes
            // added after building change its direct set but not its combined set. An unset API
            // map arrives as null and becomes the empty map.
            return new FF0PfmuSY3Yona8AmaMoN(this.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul, this.LlJiODZO5UsuilPKJX6sz6rT, this.HkyVDJY3pziChmje0CjtYh3acz, this.aJh1VXsKYdvOweKRmH57QbOhkws, this.kdTXtlkTTtqMu0oKfrUXEuH71YP, this.Kr6t8KQIcsGJ8ABtIBQnmXGY, this.NOmZ42kjj4Nf56e7Tdr3jOoiX, this.dvBKYTxscRbWB9K, this.AenjRptSCk12);
        }
    }


    /**
     * One entry per API in the settings map. Its scope set is merged into the combined set by the
     * outer constructor.
     */
    public static final class xjLokGA3pyRN8 {
        public Set<Scope> CgmUTnvoZcduHbZhJ7LHRScKDG5Ul;
    }
}
