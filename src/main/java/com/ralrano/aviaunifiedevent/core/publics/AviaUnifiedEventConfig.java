/*
 * Abstract base for per-platform start settings: subclasses set the protected platform and
 * priority fields, which stay None and Min unless a subclass changes them.
 */
package com.ralrano.aviaunifiedevent.core.publics;

import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPriority;

public abstract class AviaUnifiedEventConfig {
    protected AviaUnifiedEventPlatform platform = AviaUnifiedEventPlatform.None;
    /**
     * Min carries Integer.MAX_VALUE, the largest value in the priority enum.
     */
    protected AviaUnifiedEventPriority priority = AviaUnifiedEventPriority.Min;

    protected AviaUnifiedEventConfig() {
    }

    public AviaUnifiedEventPlatform platform() {
        return this.platform;
    }

    public AviaUnifiedEventPriority priority() {
        return this.priority;
    }
}
