/*
 * Holds the app's shared static state: endpoint URLs, the selected category id, the last tapped
 * shop's details, and the lists that activities fill from server replies and read elsewhere.
 * Nothing here is synchronized, and each list keeps its contents until a caller clears or refills
 * it.
 */
package com.sn.SAP;

import java.util.ArrayList;
import java.util.HashMap;

public class Constant {

    /**
     * Appended to Category_id_details to form the shop-list URL; it stays empty until a caller
     * sets it.
     */
    public static String cat_id = "";

    // The backend's host: the "sap.backend" setting, the real host by default.
    static String backend = System.getProperty("sap.backend", "http://backend.example");

    /**
     * The URLs are concatenated once, when the class is initialised, so the sap.backend property
     * must be set before first use; changing backend later leaves them unchanged.
     */
    public static String Login = backend + "/api/v1/login.php";
    public static String Register = backend + "/api/v1/register.php";
    public static String add_owner = backend + "/api/v1/addshop.php";
    public static String Category_list = backend + "/api/v1/categories.php";
    /**
     * Endpoints ending in "=" expect a value appended, e.g. Category_id_details + cat_id +
     * "&page=" + pageno.
     */
    public static String Category_id_details = backend + "/api/v1/shoplist.php?type=category&category=";
    public static String EditProfile = backend + "/api/v1/profileupdate.php";
    public static String StatusUpdate = backend + "/api/v1/ownerstatus.php?status=";
    public static String OwnerList = backend + "/api/v1/owner.php";
    public static String ShopListPagenation = backend + "/api/v1/shoplist.php?page=";
    public static String ItemAndCategoryBased = backend + "/api/v1/search.php?item=";
    public static String OwnerCategoryUrl= backend + "/api/v1/ownercategory.php?shopid=";
    public static String SetOwnerCategory=backend + "/api/v1/category_update.php?id=";
    public static String OfferUrl=backend + "/api/v1/offers.php";
    public static String Offer_details=backend + "/api/v1/shopdetails.php?shop_id=";
    public static String ShopImageListUrl=backend + "/api/v1/listshopimage.php?shop_id=";
    public static String AddMoreProfileImageUrl=backend + "/api/v1/addshopimage.php";
    public static String DeleteShopImage=backend + "/api/v1/deleteshopimage.php";

    public static ArrayList<String> tabs_count = new ArrayList<String>();
    public static ArrayList<String> tabs = new ArrayList<String>();
    public static ArrayList<String> days = new ArrayList<String>();

    /**
     * Details of the shop last tapped in CategoryShopList, copied from its row map. lati and longi
     * start as "0.0" and are held as text, not numbers.
     */
    public static String map_img = "", map_title = "", map_contect = "",map_mail="", map_loc = "",
            map_live = "",lati="0.0",longi="0.0",website="",desc="",address="";

    public static ArrayList<HashMap<String, String>> offer_list = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> CategoryArray_full= new ArrayList<>();
    /**
     * Rows from the category reply, as maps with id and title keys.
     */
    public static ArrayList<HashMap<String, String>> CategoryArray = new ArrayList<>();
    /**
     * Shop rows keyed id, title, des, img, location, lati, longi, phone, website, address, enable
     * and email, growing page by page.
     */
    public static ArrayList<HashMap<String, String>> CategoryDetails = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> Latest_store = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> Nrarest_store = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> ExecutiveProFileList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> category_list = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> OwnerCategory = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> ExecutiveofOwnerProFileList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> ImageArrayList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> temp_array = new ArrayList<>();
    /**
     * Ids of checked category chips as Integer objects; selected_category_list is pointed at the
     * selecting activity's own title list rather than filled here.
     */
    public static ArrayList<Integer> register_set_selected_category = new ArrayList<Integer>();
    public static ArrayList<String > selected_category_list = new ArrayList<>();

    public static String appurl="";
}
