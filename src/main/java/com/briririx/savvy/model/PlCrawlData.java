/*
 * Synthetic flag from parameter 168 that is 1 only when it holds exactly 3.0, so values such as
 * 2.0 or 3.5 give 0.
 */
package com.briririx.savvy.model;

public class PlCrawlData extends SyntheticData {
    
    private Parameter crawlParameter;
    
    PlCrawlData(Device dev) {
        crawlParameter = dev.getParameter(168);
        crawlParameter.addListener(this);
    }
    
    @Override
    protected void detach() {
        crawlParameter.removeListener(this);
    }
    
    @Override
    protected double computeValue() {
        boolean crawling = (crawlParameter.getValue() == 3.0);
        return crawling ? 1 : 0;
    }
    
    @Override
    public String toString() {
        return "PL Crawl Synthetic Data Object";
    }

}
