/*
 * Named subcategory, listed in SecondIndex.subCategories.
 */
package com.calnelor.app.ojiasns.model2;

public class SubCategoriesModel extends BaseModel {
    public String name;
}
