package com.tortazo.threatmetrix;

import android.content.Context;

/**
 * Profiling settings: the organisation id, the fingerprint server that receives the profile and
 * the application context. Setters chain.
 */
public class TMXConfig {
    String orgId;
    String fpServer;
    Context context;

    public TMXConfig setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public TMXConfig setFPServer(String fpServer) {
        this.fpServer = fpServer;
        return this;
    }

    public TMXConfig setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }
}
