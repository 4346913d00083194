package com.ralvevan.itunes;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * One search result whose fields are filled from JSON by field name. Every field is a boxed type
 * or reference, so a key missing from the response leaves it null.
 */
public class ITunesSearchResult {
    @Expose
    private Integer artistId;
    @Expose
    private String artistName;
    @Expose
    private String artistViewUrl;
    @Expose
    private String artworkUrl100;
    @Expose
    private String artworkUrl30;
    @Expose
    private String artworkUrl60;
    @Expose
    private String artworkUrl600;
    @Expose
    private String collectionCensoredName;
    @Expose
    private String collectionExplicitness;
    /**
     * Some prices are Integer and others Double, so callers must read each with the matching type.
     */
    @Expose
    private Integer collectionHdPrice;
    @Expose
    private Integer collectionId;
    @Expose
    private String collectionName;
    @Expose
    private Double collectionPrice;
    @Expose
    private String collectionViewUrl;
    @Expose
    private String contentAdvisoryRating;
    @Expose
    private String country;
    @Expose
    private String currency;
    @Expose
    private String feedUrl;
    /**
     * Both genre lists start empty, so a response without these keys still gives a non-null list.
     * A setter call can replace them with null.
     */
    @Expose
    private List<String> genreIds = new ArrayList<String>();
    @Expose
    private List<String> genres = new ArrayList<String>();
    @Expose
    private String kind;
    @Expose
    private String primaryGenreName;
    @Expose
    private String radioStationUrl;
    /**
     * Kept as the raw string from the response and never parsed here.
     */
    @Expose
    private String releaseDate;
    @Expose
    private String trackCensoredName;
    @Expose
    private Integer trackCount;
    @Expose
    private String trackExplicitness;
    @Expose
    private Integer trackHdPrice;
    @Expose
    private Integer trackHdRentalPrice;
    @Expose
    private Integer trackId;
    @Expose
    private String trackName;
    @Expose
    private Double trackPrice;
    @Expose
    private Integer trackRentalPrice;
    @Expose
    private String trackViewUrl;
    @Expose
    private String wrapperType;

    /**
     *
     * @return
     *     The artistId
     */
    public Integer getArtistId() {
        // Returns a boxed value that may be null, so unboxing it into an int can throw.
        return artistId;
    }

    /**
     *
     * @return
     *     The artistName
     */
    public String getArtistName() {
        return artistName;
    }

    /**
     *
     * @return
     *     The artistViewUrl
     */
    public String getArtistViewUrl() {
        return artistViewUrl;
    }

    /**
     *
     * @return
     *     The artworkUrl100
     */
    public String getArtworkUrl100() {
        return artworkUrl100;
    }

    /**
     *
     * @return
     *     The artworkUrl30
     */
    public String getArtworkUrl30() {
        return artworkUrl30;
    }

    /**
     *
     * @return
     *     The artworkUrl60
     */
    public String getArtworkUrl60() {
        return artworkUrl60;
    }

    /**
     *
     * @return
     *     The artworkUrl600
     */
    public String getArtworkUrl600() {
        return artworkUrl600;
    }

    /**
     *
     * @return
     *     The collectionCensoredName
     */
    public String getCollectionCensoredName() {
        return collectionCensoredName;
    }

    /**
     *
     * @return
     *     The collectionExplicitness
     */
    public String getCollectionExplicitness() {
        return collectionExplicitness;
    }

    /**
     *
     * @return
     *     The collectionHdPrice
     */
    public Integer getCollectionHdPrice() {
        return collectionHdPrice;
    }

    /**
     *
     * @return
     *     The collectionId
     */
    public Integer getCollectionId() {
        return collectionId;
    }

    /**
     *
     * @return
     *     The collectionName
     */
    public String getCollectionName() {
        return collectionName;
    }

    /**
     *
     * @return
     *     The collectionPrice
     */
    public Double getCollectionPrice() {
        // May be null when the response has no price. Unboxing it into a double can then throw.
        return collectionPrice;
    }

    /**
     *
     * @return
     *     The collectionViewUrl
     */
    public String getCollectionViewUrl() {
        return collectionViewUrl;
    }

    /**
     *
     * @return
     *     The contentAdvisoryRating
     */
    public String getContentAdvisoryRating() {
        return contentAdvisoryRating;
    }

    /**
     *
     * @return
     *     The country
     */
    public String getCountry() {
        return country;
    }

    /**
     *
     * @return
     *     The currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     *
     * @return
     *     The feedUrl
     */
    public String getFeedUrl() {
        return feedUrl;
    }

    /**
     *
     * @return
     *     The genreIds
     */
    public List<String> getGenreIds() {
        // Returns the stored list itself, so changes made by the caller change this object.
        return genreIds;
    }

    /**
     *
     * @return
     *     The genres
     */
    public List<String> getGenres() {
        return genres;
    }

    /**
     *
     * @return
     *     The kind
     */
    public String getKind() {
        return kind;
    }

    /**
     *
     * @return
     *     The primaryGenreName
     */
    public String getPrimaryGenreName() {
        return primaryGenreName;
    }

    /**
     *
     * @return
     *     The radioStationUrl
     */
    public String getRadioStationUrl() {
        return radioStationUrl;
    }

    /**
     *
     * @return
     *     The releaseDate
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     *
     * @return
     *     The trackCensoredName
     */
    public String getTrackCensoredName() {
        return trackCensoredName;
    }

    /**
     *
     * @return
     *     The trackCount
     */
    public Integer getTrackCount() {
        // Null when the key is absent. Check before unboxing.
        return trackCount;
    }

    /**
     *
     * @return
     *     The trackExplicitness
     */
    public String getTrackExplicitness() {
        return trackExplicitness;
    }

    /**
     *
     * @return
     *     The trackHdPrice
     */
    public Integer getTrackHdPrice() {
        return trackHdPrice;
    }

    /**
     *
     * @return
     *     The trackHdRentalPrice
     */
    public Integer getTrackHdRentalPrice() {
        return trackHdRentalPrice;
    }

    /**
     *
     * @return
     *     The trackId
     */
    public Integer getTrackId() {
        return trackId;
    }

    /**
     *
     * @return
     *     The trackName
     */
    public String getTrackName() {
        return trackName;
    }

    /**
     *
     * @return
     *     The trackPrice
     */
    public Double getTrackPrice() {
        return trackPrice;
    }

    /**
     *
     * @return
     *     The trackRentalPrice
     */
    public Integer getTrackRentalPrice() {
        return trackRentalPrice;
    }

    /**
     *
     * @return
     *     The trackViewUrl
     */
    public String getTrackViewUrl() {
        return trackViewUrl;
    }

    /**
     *
     * @return
     *     The wrapperType
     */
    public String getWrapperType() {
        return wrapperType;
    }

    /**
     *
     * @param artistId
     *     The artistId
     */
    public void setArtistId(Integer artistId) {
        this.artistId = artistId;
    }

    /**
     *
     * @param artistName
     *     The artistName
     */
    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    /**
     *
     * @param artistViewUrl
     *     The artistViewUrl
     */
    public void setArtistViewUrl(String artistViewUrl) {
        this.artistViewUrl = artistViewUrl;
    }

    /**
     *
     * @param artworkUrl100
     *     The artworkUrl100
     */
    public void setArtworkUrl100(String artworkUrl100) {
        this.artworkUrl100 = artworkUrl100;
    }

    /**
     *
     * @param artworkUrl30
     *     The artworkUrl30
     */
    public void setArtworkUrl30(String artworkUrl30) {
        this.artworkUrl30 = artworkUrl30;
    }

    /**
     *
     * @param artworkUrl60
     *     The artworkUrl60
     */
    public void setArtworkUrl60(String artworkUrl60) {
        this.artworkUrl60 = artworkUrl60;
    }

    /**
     *
     * @param artworkUrl600
     *     The artworkUrl600
     */
    public void setArtworkUrl600(String artworkUrl600) {
        this.artworkUrl600 = artworkUrl600;
    }

    /**
     *
     * @param collectionCensoredName
     *     The collectionCensoredName
     */
    public void setCollectionCensoredName(String collectionCensoredName) {
        this.collectionCensoredName = collectionCensoredName;
    }

    /**
     *
     * @param collectionExplicitness
     *     The collectionExplicitness
     */
    public void setCollectionExplicitness(String collectionExplicitness) {
        this.collectionExplicitness = collectionExplicitness;
    }

    /**
     *
     * @param collectionHdPrice
     *     The collectionHdPrice
     */
    public void setCollectionHdPrice(Integer collectionHdPrice) {
        this.collectionHdPrice = collectionHdPrice;
    }

    /**
     *
     * @param collectionId
     *     The collectionId
     */
    public void setCollectionId(Integer collectionId) {
        this.collectionId = collectionId;
    }

    /**
     *
     * @param collectionName
     *     The collectionName
     */
    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /**
     *
     * @param collectionPrice
     *     The collectionPrice
     */
    public void setCollectionPrice(Double collectionPrice) {
        this.collectionPrice = collectionPrice;
    }

    /**
     *
     * @param collectionViewUrl
     *     The collectionViewUrl
     */
    public void setCollectionViewUrl(String collectionViewUrl) {
        this.collectionViewUrl = collectionViewUrl;
    }

    /**
     *
     * @param contentAdvisoryRating
     *     The contentAdvisoryRating
     */
    public void setContentAdvisoryRating(String contentAdvisoryRating) {
        this.contentAdvisoryRating = contentAdvisoryRating;
    }

    /**
     *
     * @param country
     *     The country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     *
     * @param currency
     *     The currency
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     *
     * @param feedUrl
     *     The feedUrl
     */
    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    /**
     *
     * @param genreIds
     *     The genreIds
     */
    public void setGenreIds(List<String> genreIds) {
        // Stores the given reference. Passing null replaces the empty default list.
        this.genreIds = genreIds;
    }

    /**
     *
     * @param genres
     *     The genres
     */
    public void setGenres(List<String> genres) {
        // Stores the given reference. Passing null replaces the empty default list.
        this.genres = genres;
    }

    /**
     *
     * @param kind
     *     The kind
     */
    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     *
     * @param primaryGenreName
     *     The primaryGenreName
     */
    public void setPrimaryGenreName(String primaryGenreName) {
        this.primaryGenreName = primaryGenreName;
    }

    /**
     *
     * @param radioStationUrl
     *     The radioStationUrl
     */
    public void setRadioStationUrl(String radioStationUrl) {
        this.radioStationUrl = radioStationUrl;
    }

    /**
     *
     * @param releaseDate
     *     The releaseDate
     */
    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     *
     * @param trackCensoredName
     *     The trackCensoredName
     */
    public void setTrackCensoredName(String trackCensoredName) {
        this.trackCensoredName = trackCensoredName;
    }

    /**
     *
     * @param trackCount
     *     The trackCount
     */
    public void setTrackCount(Integer trackCount) {
        this.trackCount = trackCount;
    }

    /**
     *
     * @param trackExplicitness
     *     The trackExplicitness
     */
    public void setTrackExplicitness(String trackExplicitness) {
        this.trackExplicitness = trackExplicitness;
    }

    /**
     *
     * @param trackHdPrice
     *     The trackHdPrice
     */
    public void setTrackHdPrice(Integer trackHdPrice) {
        this.trackHdPrice = trackHdPrice;
    }

    /**
     *
     * @param trackHdRentalPrice
     *     The trackHdRentalPrice
     */
    public void setTrackHdRentalPrice(Integer trackHdRentalPrice) {
        this.trackHdRentalPrice = trackHdRentalPrice;
    }

    /**
     *
     * @param trackId
     *     The trackId
     */
    public void setTrackId(Integer trackId) {
        this.trackId = trackId;
    }

    /**
     *
     * @param trackName
     *     The trackName
     */
    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    /**
     *
     * @param trackPrice
     *     The trackPrice
     */
    public void setTrackPrice(Double trackPrice) {
        this.trackPrice = trackPrice;
    }

    /**
     *
     * @param trackRentalPrice
     *     The trackRentalPrice
     */
    public void setTrackRentalPrice(Integer trackRentalPrice) {
        this.trackRentalPrice = trackRentalPrice;
    }

    /**
     *
     * @param trackViewUrl
     *     The trackViewUrl
     */
    public void setTrackViewUrl(String trackViewUrl) {
        this.trackViewUrl = trackViewUrl;
    }

    /**
     *
     * @param wrapperType
     *     The wrapperType
     */
    public void setWrapperType(String wrapperType) {
        this.wrapperType = wrapperType;
    }
}
