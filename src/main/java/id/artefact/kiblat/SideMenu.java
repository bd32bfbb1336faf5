/*
 * Builds the fixed list of navigation-menu rows. There are three top entries, a Category section
 * header, and seventeen category and utility entries, 21 rows in all. Each entry has an icon, a
 * label and an empty third string.
 */
package id.artefact.kiblat;

import java.util.ArrayList;

public class SideMenu {
    private ArrayList<Item> items = new ArrayList<Item>();  

    /**
     * Each row's list index is its position in the menu, so inserting or moving a row shifts the
     * index of every row after it.
     */
    public SideMenu() {
       
        items.add(new EntryItem(R.drawable.search, "Search", ""));
        items.add(new EntryItem(R.drawable.terkini, "Berita Terbaru", ""));
        items.add(new EntryItem(R.drawable.popular, "Berita Populer","" ));
        // The header sits at index 3, so the category entries start at index 4.
        items.add(new SectionItem("Category"));
        items.add(new EntryItem(R.drawable.editorial, "Editorial","" ));
        items.add(new EntryItem(R.drawable.analisis, "Analisis",""));  
        items.add(new EntryItem(R.drawable.investigasi, "Investigasi", ""));
        items.add(new EntryItem(R.drawable.siyasah, "Siyasah","" ));
        items.add(new EntryItem(R.drawable.artikel, "Artikel", ""));
        items.add(new EntryItem(R.drawable.kolom, "Kolom", ""));
        items.add(new EntryItem(R.drawable.rohah, "Rohah", ""));
        items.add(new EntryItem(R.drawable.profil, "Profil","" ));
        items.add(new EntryItem(R.drawable.manhaj, "Manhaj",""));  
        items.add(new EntryItem(R.drawable.munaqosah, "Munaqosyah", ""));
        items.add(new EntryItem(R.drawable.tarbiyah, "Tarbiyah Jihadiyah", ""));  
        items.add(new EntryItem(R.drawable.opini, "Opini",""));
        items.add(new EntryItem(R.drawable.event, "Info Event", ""));
        items.add(new EntryItem(R.drawable.suara_pembaca, "Suara Pembaca", ""));
        items.add(new EntryItem(R.drawable.about, "About","" ));
        items.add(new EntryItem(R.drawable.mobile, "Mobile Site",""));
        items.add(new EntryItem(R.drawable.email, "Feedback",""));
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * Replaces the list by reference, and getItemCount then reports the new list's size instead of
     * 21.
     */
    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public int getItemCount() {
        return items.size();
    }

    
}
