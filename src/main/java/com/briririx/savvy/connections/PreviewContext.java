package com.briririx.savvy.connections;

/**
 * A view that shows items as preview cards: a function block drawn here shows its preview graphic
 * (title and scaled body in a frame) instead of its normal one.
 */
public class PreviewContext extends RenderContext {

    public PreviewContext(Symbol symbol, RenderRule rule) {
        super(symbol, rule);
    }
}
