package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.WeatherData;
import co.quarevio.hometv.rest.xml.weather.TownWeather;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for automatically cycling through weather info.
 */
public class WeatherAdapter extends ArrayAdapter<TownWeather> {

    List<TownWeather> list;
    LayoutInflater inflater;

    /**
     * Constructor of the adapter, requires array of all the info it needs to cycle through.
     *
     * @param context The context
     * @param towns The weather infos
     */
    public WeatherAdapter(Context context, ArrayList<TownWeather> towns) {
        super(context, 0, towns);
        this.list = towns;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public TownWeather getItem(int position) {
        if (list == null) {
            return null;
        }
        // The position wraps around the list, so with 3 towns position 7 shows town 1; this is
        // what makes the endless cycling work.
        return list.get(position % list.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        if (convertView == null) { // if convertView is null, then there no old views
            view = inflater.inflate(R.layout.weather_widget, parent, false);
        } else {
            view = convertView;
        }

        TextView townName = (TextView) view.findViewById(R.id.town_name);
        // getItem is never null here because getCount reports zero items when the list is null or
        // empty.
        townName.setText(getItem(position).townName);

        String weatherValue = WeatherData.getWeatherString(getItem(position).data.weather);
        TextView weatherImg = (TextView) view.findViewById(R.id.town_weather_img);
        // Without a weather string the icon is hidden, and shown again otherwise, since a recycled
        // view may carry either state.
        if (weatherValue == null) {
            weatherImg.setVisibility(View.GONE);
        } else {
            weatherImg.setVisibility(View.VISIBLE);
            weatherImg.setText(weatherValue);
        }

        TextView humidity = (TextView) view.findViewById(R.id.humidity);
        humidity.setText(getItem(position).data.humidity + "%");

        TextView temperature = (TextView) view.findViewById(R.id.temperature);
        temperature.setText(getItem(position).data.temperature + "\u00b0");

        return view;
    }

    @Override
    public int getCount() {
        // An empty list must report zero, or the modulo in getItem would divide by zero.
        if (list == null || list.isEmpty()) {
            return 0;
        }
        // Reporting a very large number of items so that the list scrolls endlessly.
        return Integer.MAX_VALUE;
    }
}
