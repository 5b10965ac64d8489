/*
 * Tags the config with the Facebook platform and priority; it adds no fields, and the Facebook
 * adapter's start acts only on instances of this type.
 */
package com.ralrano.aviaunifiedevent.adapter.facebook;

import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;

public class AviaUnifiedEventConfigFacebook extends AviaUnifiedEventConfig {
    public AviaUnifiedEventConfigFacebook(){
        super();
        platform = AviaUnifiedEventConstant.AviaUnifiedEventPlatform.Facebook;
        priority = AviaUnifiedEventConstant.AviaUnifiedEventPriority.Facebook;
    }
}
