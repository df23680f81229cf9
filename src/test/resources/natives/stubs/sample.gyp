{ 'targets': [ { 'target_name': 'sample', 'type': 'executable', 'sources': [ 'main.c' ] } ] }
