/*
 * Wraps a Runnable as a node that runs it and then advances the chain.
 */
package com.rendario.galabasesdk.chain.impl;

import com.rendario.galabasesdk.chain.Chain;

/**
 * 在调用 next() 的线程上执行 runnable，然后继续链
 */
public class RunnableNode implements Chain.Node {

    private final Runnable runnable;

    public RunnableNode(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void process(Chain.Controller controller) {
        // If run throws, next is never called and the chain stops here.
        runnable.run();
        controller.next();
    }
}
