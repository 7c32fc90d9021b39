/*
 * Defines a sequential chain of nodes in which each node decides when to pass control on by
 * calling its controller's next.
 */
package com.rendario.galabasesdk.chain;

import android.os.Bundle;

/**
 * 按添加顺序依次执行的节点链。节点处理完后调用 controller.next() 交给下一个节点（可在任意线程、
 * 任意时刻调用）；最后一个节点之后 next() 不再做任何事。同一条链的节点共享 controller.getBundle()。
 */
public interface Chain {

    interface Node {
        void process(Controller controller);
    }

    interface Controller {
        void next();

        Bundle getBundle();
    }

    void addNode(Node node);

    void start();

    Controller getController();
}
