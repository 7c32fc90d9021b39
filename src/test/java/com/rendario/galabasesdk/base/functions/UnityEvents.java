package com.rendario.galabasesdk.base.functions;

import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;

import java.util.ArrayList;
import java.util.List;

/** 测试用：读取到达 Unity 的事件，每条为 "事件名:数据" (SCRATCH version) */
class UnityEvents {
    static void start() {
        GalaBaseSdkInteractionHelper.events.clear();
    }

    static List<String> received() {
        return new ArrayList<>(GalaBaseSdkInteractionHelper.events);
    }

    static String last() {
        List<String> events = received();
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }
}
