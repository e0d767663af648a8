package models;

/**
 * One category of the more-categories response. Only the number of categories is used.
 */
public class MoreCategoriesModel {
}
