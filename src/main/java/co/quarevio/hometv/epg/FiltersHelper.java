/*
 * Keeps static registries of EPG category filters and genres keyed by id. It uses the filters'
 * active flags, plus a search term, to decide which programmes and channels are shown for a day.
 * setupFilters and getActiveFilters convert the active set to and from a comma-separated id
 * string, which setupFilters stores in Filter.profileFilters. Other methods turn id lists into
 * display names, icon URLs and sorted menu options from the same maps. clearFilters and
 * clearGenres empty the maps and reset the matching collected flags in EPGDataCollectorManager.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.FiltersMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FiltersHelper {
	
	/**
	 * filterOutProgrammes lowercases this in place; an empty term matches every title.
	 */
	public static String searchTerm = "";
	
	private static HashMap<Integer, Filter> allFilters = new HashMap<Integer, Filter>();
    private static HashMap<Integer, Genre> mGenres = new HashMap<Integer, Genre>();

    /**
     * Replaces any filter with the same id. A filter with no saved state starts active, and the
     * name is stored capitalized so getFilterIcon can match it.
     */
    public static void addFilter(int id, String name, String icon) {
    	Filter filter = new Filter(id, Utilities.capitilizeFirstLetter(name), icon);
    	if (filter.isActiveInt() == Filter.STATE_NOT_SAVED) {
    		filter.setActive();
    	}
    	
    	allFilters.put(id, filter);
    }

    public static void addGenre(int id, String name) {
        mGenres.put(id, new Genre(id, name));
    }
    
    /**
     * Genre ids are checked against the filter map, so a programme shows when any of its ids is an
     * active filter; ids with no filter count as inactive.
     */
    public static boolean shouldWeDisplayThisProgramme(ProgrammeItem programme) {
        // If we miss genres in the programme, display it
        if (programme.genres.size() == 0) return true;

        for (Integer id : programme.genres) {
            if (isFilterActiveById(id)) return true;
        }

        return false;
    }

    public static String getGenreNamesString(List<Integer> genres) {
        if (genres == null || genres.size() == 0) return "";

        return getGenreNamesString(Utilities.spreadList(genres, Integer.class));
    }
    
    public static String getFilterNamesString(ArrayList<Integer> categories) {
        String genresString = "";

        // The separator depends on the index, not on whether a name was written yet. For ids [99,
        // 3], with 99 unknown and 3 named Drama, the result is ", Drama".
        for (int i = 0; i < categories.size(); i++) {
            Filter filter = getFilterById(categories.get(i));

            if (filter != null) {
                genresString += (i == 0) ? filter.getName() : ", " + filter.getName();
            }
        }
        
        return genresString;
    }

    public static String getGenreNamesString(Integer...genres) {
        StringBuilder genresString = new StringBuilder();

        // Ids with no genre are skipped; if the first id is unknown, the first name written is
        // still preceded by a comma.
        for (int i : genres) {
            Genre genre = mGenres.get(i);

            if (genre != null) {
                // Detects the first element by value, so a repeated first id is written without a
                // separator. A first id of 0 is left out.
                if (i == genres[0]) {
                    if (i != 0) {
                        genresString.append(Utilities.capitilizeFirstLetter(genre.getName()));
                    }
                } else {
                    genresString.append(", ");
                    genresString.append(Utilities.capitilizeFirstLetter(genre.getName()));
                }
            }
        }

        return genresString.toString();
    }

    /**
     * Categories are tried in order and capitalized to match stored names. The first one equal to
     * a filter name returns that filter's icon URL; null comes back when none match or the array
     * is null.
     */
    public static String getFilterIcon(String...categories) {
        if (categories == null) return null;

        Collection<Filter> filters = allFilters.values();

        for (String category : categories) {
            category = Utilities.capitilizeFirstLetter(category);
            for (Filter filter : filters) {
                if (filter.getName().equals(category)) {
                    return filter.getFullIconURL();
                }
            }
        }

        return null;
    }
	
	public static boolean filterOutProgrammes(ChannelMap channels, Day day) {
		boolean foundShowableProgramme = false;
		searchTerm = searchTerm.toLowerCase();

		try {
			for (Channel channel : channels.values()) {	
				boolean foundProgrammeInChannel = false;
				
				for (Map.Entry<Day, SafeList<ProgrammeItem>> entry : channel.programmesMap.entrySet()) {
	
					if (entry.getKey() != day) continue;
	
					// Each programme is reset first. HIDDEN programmes are then dropped and LOCKED
					// ones kept but flagged hide. Category -1, or all filters active, skips the
					// category check. Finally the title must contain the search term.
					for (ProgrammeItem programme : entry.getValue()) {
						programme.show = true;
						programme.hide = false;
							
						if (programme.getParentState() == ParentState.HIDDEN) {
							programme.show = false;
							continue;
						} else if (programme.getParentState() == ParentState.LOCKED) {
							programme.hide = true;
						};
						
						if (programme.categoryID == -1 || isAllActive()) {
							programme.show = true;
						} else if (!isFilterActiveById(programme.categoryID)) {
							programme.show = false;
							continue;
						}
						
						if (programme.show && (searchTerm == "" || programme.title.toLowerCase().contains(searchTerm))) {
							programme.show = true;
						} else {
							programme.show = false;
						}
						
						if (programme.show) {
							foundProgrammeInChannel = foundShowableProgramme = true;
						}
					}
						
					// Records, per day, whether this channel has any visible programme.
					channel.show.put(entry.getKey(), foundProgrammeInChannel);
				}
			}
		} catch (Exception e) {}
		
		return foundShowableProgramme;
	}
	
	public static boolean isFilterActiveById(Integer id) {
		final Filter filter = allFilters.get(id);
		
		if (filter == null) return false;
		
		return filter.isActive();
	}
    
    public static Filter getFilterById(int id) {
        return allFilters.get(id);
    }

    public static Genre getGenreById(int id) {
        return mGenres.get(id);
    }

    public static class Genre {
        private int id;
        private String name;

        public Genre(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getIcon(int height) {
            return SpectarRestClient.getImageProcessingUrl() + "genre_id/" + this.id + "/tasks/thumbnail_h/height/" + height;
        }

        public String getName() {
            return name;
        }
    }
    
    public static void setAllActive() {
    	for (Filter filter : allFilters.values()) {
    		filter.setActive();
    	}
    }
    
    public static void setAllInActive() {
    	for (Filter filter : allFilters.values()) {
    		filter.setInactive();
    	}
    }
	
	public static ArrayList<FiltersMenu.Option> getFiltersMenuOptions() {
		ArrayList<FiltersMenu.Option> options = new ArrayList<FiltersMenu.Option>();
		
		for (Filter filter : allFilters.values()) {
			options.add(new FiltersMenu.Option(filter.getName(), filter.getFullIconURL(), filter.isActive(), filter.getId()));
		}

        // Sorted ascending by genreID, so the menu order does not follow HashMap iteration order.
        Collections.sort(options, new Comparator<FiltersMenu.Option>() {

            @Override
            public int compare(FiltersMenu.Option o1, FiltersMenu.Option o2) {
                if (o1.genreID == o2.genreID) return 0;
                return (o1.genreID > o2.genreID) ? 1 : -1;
            }
        });
		
		return options;
	}
	
	/**
	 * Joins active ids with commas in HashMap order, for example "3,7", and trims the trailing
	 * comma. No active filters give an empty string, which setupFilters reads back as all
	 * inactive.
	 */
	public static String getActiveFilters() {
		String filters = "";
		
		for (Map.Entry<Integer, Filter> filter : allFilters.entrySet()) {
			if (filter.getValue().isActive()) filters += filter.getValue().getId() + ",";
		}
		
		return (filters.endsWith(",") ? filters.substring(0, filters.length() - 1) : filters);
	}
	
	public static void setupFilters(String value) {
		Filter.profileFilters = value;
		
		// Disable all filters by default
		for (Filter filter : allFilters.values()) {
			filter.setInactive();
		}
		
		if (value == null || "".equals(value)) {
			return;
		}
		
		String[] active = value.split(",");
		
		// Non-numeric entries are logged and skipped, and unknown ids are ignored, so "3,x,42"
		// activates only 3 and, if registered, 42.
		for (String filterID : active) {
			try {
				if (allFilters.get(Integer.parseInt(filterID)) != null) {
					allFilters.get(Integer.parseInt(filterID)).setActive();
				}
			} catch (Exception e) {
				Logger.e("FiltersHelper", "Filters setup error.");
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Also true when no filters are registered, which makes filterOutProgrammes skip the category
     * check.
     */
    public static boolean isAllActive() {
    	for (Filter filter : allFilters.values()) {
    		if (!filter.isActive()) return false;
    	}
    	
    	return true;
    }
    
    /**
     * Clearing the map also resets EPGDataCollectorManager.filtersCollected; clearGenres does the
     * same for genresCollected.
     */
    public static void clearFilters() {
    	if (allFilters != null) {
    		allFilters.clear();
    		EPGDataCollectorManager.filtersCollected = false;
    	}
    }
    
    public static void clearGenres() {
    	if (mGenres != null) {
    		mGenres.clear();
    		EPGDataCollectorManager.genresCollected = false;
    	}
    }
}
