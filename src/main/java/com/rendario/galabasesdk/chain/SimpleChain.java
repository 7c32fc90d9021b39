/*
 * Runs nodes in insertion order, tracking the current position in index under the chain's lock.
 */
package com.rendario.galabasesdk.chain;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 顺序执行的 Chain：start() 执行第一个节点，每次 next() 执行下一个
 */
public class SimpleChain implements Chain {

    private final List<Node> nodes = new ArrayList<>();
    private final Bundle bundle = new Bundle();
    /**
     * -1 before the first node, and nodes.size() once the end is passed.
     */
    private int index = -1;

    private final Controller controller = new Controller() {
        @Override
        public void next() {
            Node node;
            synchronized (SimpleChain.this) {
                // Past the end, index is pinned at nodes.size(). With two nodes, start runs node
                // 0, next runs node 1, and the following next sets index to 2 and returns.
                if (index + 1 >= nodes.size()) {
                    index = nodes.size();
                    return;
                }
                node = nodes.get(++index);
            }
            // The node runs outside the lock, so other threads can add nodes or advance while it
            // works. A node that calls next inline nests the next node on the same stack.
            node.process(this);
        }

        @Override
        public Bundle getBundle() {
            return bundle;
        }
    };

    @Override
    public synchronized void addNode(Node node) {
        nodes.add(node);
    }

    @Override
    public void start() {
        synchronized (this) {
            // Resetting to -1 makes start replay the chain from the first node.
            index = -1;
        }
        controller.next();
    }

    @Override
    public Controller getController() {
        return controller;
    }
}
