/*
 * Fetches a JSON array from a configured URL with an HTTP GET in the background and hands the
 * result to a callback on the main thread. DataFetcher only keeps the URL. Each fetchData call
 * starts a new FetchTask: doInBackground returns the raw body, or null on failure, and
 * onPostExecute parses it and calls either onSuccess or onError.
 */
package de.callara.froschwanderung;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class DataFetcher {
    private final String fetchUrl;

    public DataFetcher(String fetchUrl) {
        this.fetchUrl = fetchUrl;
    }

    /**
     * A new task is created for each call because an AsyncTask can run only once. Calls may
     * overlap, and each one reports to its own callback.
     */
    public void fetchData(DataFetcherCallback callback) {
        new FetchTask(fetchUrl, callback).execute();
    }

    /**
     * Each fetchData call ends in exactly one of these two methods, called on the main thread. The
     * error text is a fixed German message, not the exception.
     */
    public interface DataFetcherCallback {
        void onSuccess(JSONArray data);
        void onError(String errorMessage);
    }

    private static class FetchTask extends AsyncTask<Void, Void, String> {
        private final String url;
        /**
         * Held strongly: the screens pass anonymous callbacks that nothing else references, so a
         * weak reference could be cleared before the answer arrives.
         */
        private final DataFetcherCallback callback;

        FetchTask(String url, DataFetcherCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        /**
         * readLine strips line breaks and the lines are joined without separators, so a body of
         * "[1,\n2]" comes back as "[1,2]". Any status other than 200, or any exception, returns
         * null, which tells onPostExecute that retrieval failed.
         */
        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL apiUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) apiUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("X-App-Client", "Froschwanderung");

                if (connection.getResponseCode() == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();
                    return result.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result gives the retrieval error. Text that is not a JSON array, such as
            // "{}", makes the JSONArray constructor throw and gives the processing error instead.
            if (result != null) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    callback.onSuccess(jsonArray);
                } catch (Exception e) {
                    callback.onError("Fehler beim Verarbeiten der Daten.");
                }
            } else {
                callback.onError("Fehler beim Abrufen der Daten.");
            }
        }
    }
}
