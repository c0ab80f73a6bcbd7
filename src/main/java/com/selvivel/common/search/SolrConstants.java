package com.selvivel.common.search;

/**
 * Id prefixes, data type codes and collection names shared by indexers and searchers.
 */
public class SolrConstants {
	
	/**
     * 用户信息id前缀
     */
	public static final String SOLR_ID_PREFIX_UC_USERINFO = "uc_";
	
	/**
	 * 用户关系id前缀
	 */
	public static final String SOLR_ID_PREFIX_UC2_RELATIONSHIP = "uc2_";
    
    /**
     * 浙里问题id前缀
     */
    public static final String SOLR_ID_PREFIX_ZL_QUES = "zl_";
    
    /**
     * QQ话题id前缀
     */
    public static final String SOLR_ID_PREFIX_QQ_TOPIC = "qq_";
    
    /**
     * 浙江门户关键资源文章id前缀
     */
    public static final String SOLR_ID_PREFIX_GW_ARTICLE = "gw_";
    
    /**
     * 浙江门户手机app id前缀
     */
    public static final String SOLR_ID_PREFIX_GW_APP = "gw_app_";
    
    /**
     * 浙江门户小游戏id前缀
     */
    public static final String SOLR_ID_PREFIX_SMALL_GAME = "gw_small_game_";
    
    /**
     * 浙江门户全网搜索id前缀
     */
    public static final String SOLR_ID_PREFIX_KT_RESOURCE = "kt_";

    /**
     * 浙江门户自动补全id前缀
     */
    public static final String SOLR_ID_PREFIX_AUTO_COMPLETE = "ac_";
    
    /**
     * 涂鸦id前缀
     */
    public static final String SOLR_ID_PREFIX_TUYA = "tuya_";
    
    /**
     * 愛笔问鼎 问鼎id前缀
     */
    public static final String SOLR_ID_PREFIX_AOBI_WJ = "aobi_wj_";
    
    /**
     * 漫画（mddz） id 前缀
     */
    public static final String SOLR_ID_PREFIX_COMIC = "comic_";
    
    /**
     * 小说（mddz） id 前缀
     */
    public static final String SOLR_ID_PREFIX_NOVLE = "novel_";
    
    /**
     * 电影（mddz） id 前缀
     */
    public static final String SOLR_ID_PREFIX_MOVIE = "movie_";
    
    /**
     * 动画（mddz） id 前缀
     */
    public static final String SOLR_ID_PREFIX_ANIME = "anime_";
    
    /**
     * 电视剧（mddz） id 前缀
     */
    public static final String SOLR_ID_PREFIX_TELEPLAY = "teleplay_";
    
    /**
     * 综艺（mddz） id 前缀
     */
    public static final String SOLR_ID_PREFIX_VARIETY = "variety_";
    
    /**
     * 明星（mddz） id 前缀
     */
    public static final String SOLR_ID_PREFIX_STAR = "star_";
    
    /**
     * 文章数据类型
     */
    public static final String SOLR_DATA_TYPE_GW_ARTICLE = "0";
    
    /**
     * 网络资源数据类型
     */
    public static final String SOLR_DATA_TYPE_KT_RESOURCE = "1";
    
    /**
     * 小游戏数据类型
     */
    public static final String SOLR_DATA_TYPE_SMALL_GAME = "2";
    
    /**
     * 问鼎数据 爱笔问鼎
     */
    public static final String SOLR_DATA_TYPE_AOBI_WJ = "3";
    
    /**
     * 浙江门户上solr名字
     */
    public static final String COLLECTION_GW = "collection_gw"; 
    
    /**
     * 资源中心solr collection名字
     */
    public static final String COLLECTION_KT = COLLECTION_GW;
    
    /**
     * MDDZ 涂鸦索引器对应的
     */
    public static final String COLLECTION_TUYA = "collection_tuya";

    
    /**
     * 自动补全 collection 名字
     */
    public static final String COLLECTION_AUTOCOMPLETE = COLLECTION_GW;
    
    /**
     * 用户里的信息 collection名
     */
    public static final String COLLECTION_UC = "collection_uc";
   
    /**
     * 浙里问题 solr name
     */
    public static final String COLLECTION_ZL = "collection_zl";
    
    /**
     * QQ话题信息
     */
    public static final String COLLECTION_QQ = "collection_qq";
    
    /**
     * 用户关系
     */
    public static final String COLLECTION_UC2 = "collection_uc2";
    
    /**
     * 漫画（mddz） collection 名字
     */
    public static final String COLLECTION_COMIC = "collection_comic";
    
    /**
     * 小说（mddz） collection 名字
     */
    public static final String COLLECTION_NOVLE = "collection_novel";
    
    /**
     * 电影（mddz） collection 名字
     */
    public static final String COLLECTION_MOVIE = "collection_movie";
    
    /**
     * 动画（mddz），题材  collection 名字
     */
    public static final String COLLECTION_ANIME = "collection_anime";
    
    /**
     * 电视剧（mddz） collection 名字
     */
    public static final String COLLECTION_TELEPLAY = "collection_teleplay";
    
    /**
     * 综艺（mddz） collection 名字
     */
    public static final String COLLECTION_VARIETY = "collection_variety";
    
    /**
     * mddz内容资讯信息  collection 名字
     */
    public static final String COLLECTION_MOVIE_INFO = "collection_movieInfo";
    
    /**
     * 明星（mddz）花边 collection 名字
     */
    public static final String COLLECTION_STAR_GOSSIP = "collection_starGossip";
    
    /**
     * 明星（mddz）专辑 collection 名字
     */
    public static final String COLLECTION_STAR = "collection_star";
    
    /**
     * 明星（mddz）图集 collection 名字
     */
    public static final String COLLECTION_STAR_PIC_GALLERY = "collection_starGallery";

	/**
	 * 是否是cloud的solr collection
	 * @param name
	 * @return
	 */
	public static boolean isCloudCollection(final String name) {
		// Only these two names count as cloud collections; every other name, including unknown
		// ones, goes to the standalone factory. A null name throws NullPointerException.
		return name.equals(SolrConstants.COLLECTION_QQ) || name.equals(SolrConstants.COLLECTION_UC2);
	}
}
