/*
 * A process-wide singleton holding values that one screen stores and another reads: the employee
 * id, visit id, fridge identifiers, stock strings and the queue of images ImageUploadService
 * uploads. All state lives on the one instance created when the class loads. Getters return the
 * stored objects themselves, so changes made through a returned list are seen by every caller.
 */
package com.miritro.feeleat.utils;

import java.util.ArrayList;

public class DataManager {


    private ArrayList<String> webUrl = new ArrayList<String>();

    private String Data;
    private String EmpId;
    private String StockisItem;
    private String StockisItemScaned;
    private String DestockisItem;
    private String DestockisItemScaned;
    private String MerchandiserFridge;
    private String VisitId;
    private String SpacialFridge;
    /**
     * Final and returned directly by getmImageList. Callers add to it and ImageUploadService
     * clears it after an upload reply, so the list object itself is never replaced.
     */
    private final ArrayList<String> mImageList = new ArrayList<>();

    /**
     * The request code of ChromeClient's camera permission request.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 111;

    /**
     * Retrofit needs a base URL that ends in "/". Relative paths such as "save.php" resolve under
     * it.
     */
    public static final String BASE_URL = "https://backend.example/app/";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and creation needs
     * no locking.
     */
    private static final DataManager ourInstance = new DataManager();


    public static DataManager getInstance() {
        return ourInstance;
    }

    private DataManager() {
    }

    public ArrayList<String> getmImageList() {
        return mImageList;
    }

    public String getSpacialFridge() {
        return SpacialFridge;
    }

    public void setSpacialFridge(String spacialFridge) {
        SpacialFridge = spacialFridge;
    }

    public ArrayList<String> getWebUrl() {
        return webUrl;
    }

    /**
     * Unlike mImageList, this field's reference is replaced here, so lists obtained earlier from
     * getWebUrl no longer reflect the stored value.
     */
    public void setWebUrl(ArrayList<String> webUrl) {
        this.webUrl = webUrl;
    }

    public String getStockisItemScaned() {
        return StockisItemScaned;
    }

    public void setStockisItemScaned(String stockisItemScaned) {
        StockisItemScaned = stockisItemScaned;
    }

    public String getStockisItem() {
        return StockisItem;
    }

    public void setStockisItem(String item) {
        StockisItem = item;
    }

    public String getEmpId() {
        return EmpId;
    }

    public void setEmpId(String empId) {
        EmpId = empId;
    }

    public String getDestockisItem() {
        return DestockisItem;
    }

    public void setDestockisItem(String destockisItem) {
        DestockisItem = destockisItem;
    }

    public String getDestockisItemScaned() {
        return DestockisItemScaned;
    }

    public void setDestockisItemScaned(String destockisItemScaned) {
        DestockisItemScaned = destockisItemScaned;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getMerchandiserFridge() {
        return MerchandiserFridge;
    }

    public void setMerchandiserFridge(String merchandiserFridge) {
        MerchandiserFridge = merchandiserFridge;
    }

    public String getVisitId() {
        return VisitId;
    }

    public void setVisitId(String visitId) {
        VisitId = visitId;
    }
}
