package com.obrevik.imp.datamodels.news;

import java.util.HashMap;

/**
 * News container serializable information holder
 */
public class NewsContainerModel extends HashMap<String, NewsModel> {

}
